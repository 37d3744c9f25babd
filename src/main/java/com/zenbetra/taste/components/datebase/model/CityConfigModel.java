package com.zenbetra.taste.components.datebase.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Configuration value of one city, keyed by cityId + "_" + config name. Primitive values are
 * stored as their text, objects and arrays as JSON.
 */
@DatabaseTable(tableName = "CityConfig")
public class CityConfigModel {

    public static final String ID = "id";
    public static final String VALUE = "value";

    @DatabaseField(columnName = ID, id = true)
    private String id;

    @DatabaseField(columnName = VALUE)
    private String value;

    /**
     * No-arg constructor for ORMLite, which builds rows by reflection.
     */
    public CityConfigModel() {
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
