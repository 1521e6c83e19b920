// Stand-in of the host API (Forge 47): a config spec.
package net.minecraftforge.fml.config;

public interface IConfigSpec<T extends IConfigSpec<T>> {}
