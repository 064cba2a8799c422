package common;

/**
 * One ad unit from the settings: the slot name and the network's unit id.
 */
public class AdUnitConfig {

    String name;
    String unitId;

    public AdUnitConfig(String name, String unitId) {
        this.name = name;
        this.unitId = unitId;
    }

    public String getName() {
        return name;
    }

    public String getUnitId() {
        return unitId;
    }
}
