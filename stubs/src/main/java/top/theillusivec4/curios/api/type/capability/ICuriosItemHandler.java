// Stand-in for Curios' ICuriosItemHandler (other mod): an entity's curio slots, by slot type.
package top.theillusivec4.curios.api.type.capability;

import java.util.Optional;

import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {
    /** Empty when the entity has no slot of that type. */
    Optional<ICurioStacksHandler> getStacksHandler(String identifier);

    /** Empties every slot. */
    void reset();
}
