/*
 * Holds device information fields, and none of them are assigned in this class. Only apiLevel,
 * endpoints, firmwareVersion, manufacturer and model have getters, so values can only arrive
 * through reflection, such as a JSON deserializer.
 */
package co.galbelor.app.data.models.osc;

import co.galbelor.app.data.models.Endpoint;

import java.util.List;

public class Info {
    private String manufacturer;
    private String model;
    private String firmwareVersion;
    private String serialNumber;
    private List<Integer> apiLevel;
    private List<String> api;
    private Endpoint endpoints;
    private String supportUrl;
    private boolean gyro;
    private boolean gps;
    private long uptime;
    private String cameraId;

    public List<Integer> getApiLevel() {
        return apiLevel;
    }

    public Endpoint getEndpoints() {
        return endpoints;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }
}
