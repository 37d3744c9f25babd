package com.zenbetra.taste.components.datebase.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * App-wide configuration value, keyed by config name. Primitive values are stored as their
 * text, objects and arrays as JSON.
 */
@DatabaseTable(tableName = "Config")
public class ConfigModel {

    public static final String ID = "id";
    public static final String VALUE = "value";

    @DatabaseField(columnName = ID, id = true)
    private String id;

    @DatabaseField(columnName = VALUE)
    private String value;

    /**
     * No-arg constructor for ORMLite, which builds rows by reflection.
     */
    public ConfigModel() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
