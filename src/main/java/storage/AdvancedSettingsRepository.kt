package storage

/**
 * The "hc.sdk.settings.a" preferences; no setting is kept there yet.
 */
interface AdvancedSettingsRepository
