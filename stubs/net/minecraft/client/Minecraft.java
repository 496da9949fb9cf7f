package net.minecraft.client;

/** Stand-in for the host game's client class: only the flag that postRender tests, which is off here. */
public class Minecraft {
    public static boolean u() {
        return false;
    }
}
