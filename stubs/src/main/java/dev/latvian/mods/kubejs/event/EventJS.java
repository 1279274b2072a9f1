// Stand-in for KubeJS's EventJS (host): the base of every event a script listener receives.
package dev.latvian.mods.kubejs.event;

public class EventJS {
}
