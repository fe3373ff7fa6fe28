package settings;

/**
 * Formatting options handed to AmountFormatter.formatWithSettings (which formats with its defaults).
 */
public class FormatSettings {
}
