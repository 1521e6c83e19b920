/*
 * Serves as the mod's entry point: Forge builds this class once at load because of the @Mod
 * annotation, and the constructor wires everything in order. It first hands the mod event bus to
 * the block, item, creative-tab and sound registries. It then registers four COMMON configs, each
 * backed by its own SPEC and written to its own toml file, and finally sets up networking.
 */
package com.ralrora;

import com.ralrora.economy.EconomyConversionConfig;
import com.ralrora.hospitality.HospitalityConfig;
import com.ralrora.infrastructure.InfrastructureConfig;
import com.ralrora.network.ModNetwork;
import com.ralrora.registry.ModBlocks;
import com.ralrora.registry.ModCreativeTabs;
import com.ralrora.registry.ModItems;
import com.ralrora.registry.ModSounds;
import com.ralrora.technology.TechConfig;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(DiplomacyMod.MODID)
public class DiplomacyMod {
    public static final String MODID = "diplomacy";

    public DiplomacyMod() {
        // The registries attach to this mod event bus; the game events that ModEvents subscribes
        // to arrive on the separate Forge bus.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModCreativeTabs.register(modBus);
        ModSounds.register(modBus);
        
        // Registra configuración de conversión de economía
        ModLoadingContext.get().registerConfig(
            ModConfig.Type.COMMON,
            EconomyConversionConfig.SPEC,
            "diplomacy-economy.toml"
        );
        
        // Config de infraestructura
        ModLoadingContext.get().registerConfig(
            ModConfig.Type.COMMON,
            InfrastructureConfig.SPEC,
            "diplomacy-infrastructure.toml"
        );

        // Config de tecnología
        ModLoadingContext.get().registerConfig(
            ModConfig.Type.COMMON,
            TechConfig.SPEC,
            "diplomacy-technology.toml"
        );

        ModLoadingContext.get().registerConfig(
            ModConfig.Type.COMMON,
            HospitalityConfig.SPEC,
            "diplomacy-hospitality.toml"
        );

        ModNetwork.register();
    }
}
