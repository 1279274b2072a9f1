// Stand-in for Minecraft's RealmsClient (host): Realms is not reached from here; the type only passes through the initial screen's setup.
package com.mojang.realmsclient.client;

public class RealmsClient {
}
