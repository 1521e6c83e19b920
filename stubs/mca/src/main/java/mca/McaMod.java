// Stand-in of MCA (another mod; loaded only with --mods mca): its entry class, which gives the host its villager (spawn mca:villager X Y Z).
package mca;

import mca.entity.McaVillager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.fml.common.Mod;

@Mod("mca")
public class McaMod {
    public McaMod() {
        EntityType.FACTORIES.put(new ResourceLocation("mca", "villager"), McaVillager::new);
    }
}
