// Stand-in for NeoForge's enum of the same name (stubs/).
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
