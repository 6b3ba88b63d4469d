package com.selrozo;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("selrozo")
public class SelroZo {

    // ===============================
    // FLAGS GLOBALES DEL MOD
    // ===============================

    public static final String MODID = "selrozo";

    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    // Mobs que tienen sonido cargado
    public static final Set<String> mobsWithAudio = new HashSet<>();

    // AUDIOS GLOBALES POR EVENTO: key = nombre del archivo sin ".wav"
    public static final Set<String> eventAudios = new HashSet<>();

    /**
     * Each entry is "mobType|event|x|y|z"; the client tick drains it and drops entries that do not
     * split into exactly five parts.
     */
    public static final ConcurrentLinkedQueue<String> pendingEventPlay =
            new ConcurrentLinkedQueue<>();

    public SelroZo(IEventBus modEventBus) {
        LOGGER.info("MobVoice Solo cargado correctamente.");
    }
}
