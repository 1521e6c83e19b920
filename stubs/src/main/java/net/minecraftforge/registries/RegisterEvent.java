// Stand-in of the host API (Forge 47): the registry step, fired on the mod bus.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/**
 * Carries no registry key or register methods here, unlike Forge's event.
 */
public class RegisterEvent extends Event {}
