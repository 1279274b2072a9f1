// Stand-in for Curios' ICurioStacksHandler (other mod): the slots of one curio type.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();
}
