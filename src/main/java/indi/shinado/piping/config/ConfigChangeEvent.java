package indi.shinado.piping.config;

/**
 * Posted when the settings screen closes after a change, so the launcher reads its settings again.
 */
public class ConfigChangeEvent {
}
