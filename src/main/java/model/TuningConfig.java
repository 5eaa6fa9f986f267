/*
 * The field names match the UserPrefs keys, and either value may be null.
 */
package model;

/**
 * Saved tuning returned to Dart as JSON.
 */
public class TuningConfig {
    public String custom_tuning;
    public String sort_list;
}
