package com.soldalin.forge;

import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Soldalin Forge Mod Entry Point
 *
 * Modification Method: Mixins only
 */
@Mod("soldalin")
public class SoldalinForge {

    public static final Logger LOGGER = LogManager.getLogger("Soldalin");

    public SoldalinForge() {
        LOGGER.info("[Soldalin] Forge mod initialized - using mixins only");
    }
}
