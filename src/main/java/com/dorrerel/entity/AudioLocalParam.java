package com.dorrerel.entity;

import java.util.Map;

/**
 * 本地策略文件
 */
public class AudioLocalParam {

    /**
     * Maps a device to the key of its audio policy.
     */
    private Map<String, String> DeviceAudioMapping;

    /**
     * Returns null until setDeviceAudioMapping is called. The map is returned directly, so changes
     * made by the caller are seen by this object.
     */
    public Map<String, String> getDeviceAudioMapping() {
        return DeviceAudioMapping;
    }

    public void setDeviceAudioMapping(Map<String, String> deviceAudioMapping) {
        // The caller's map is stored by reference, so later changes to it show up here.
        DeviceAudioMapping = deviceAudioMapping;
    }

    /**
     * Maps a device to the key of its voice volume policy.
     */
    private Map<String, String> DeviceVolumeMapping;

    public Map<String, String> getDeviceVolumeMapping() {
        return DeviceVolumeMapping;
    }

    public void setDeviceVolumeMapping(Map<String, String> deviceVolumeMapping) {
        DeviceVolumeMapping = deviceVolumeMapping;
    }

    /**
     * Audio policies, keyed by policy name.
     */
    private Map<String, AudioPoliciesValue> AudioPolicies;

    /**
     * The values here are looked up by the keys found in DeviceAudioMapping, so those keys must
     * match the names used in this map.
     */
    public Map<String, AudioPoliciesValue> getAudioPolicies() {
        return AudioPolicies;
    }

    public void setAudioPolicies(Map<String, AudioPoliciesValue> audioPolicies) {
        AudioPolicies = audioPolicies;
    }

    /**
     * Voice volume policies, keyed by policy name.
     */

    private Map<String, VolumePoliciesValue> VolumePolicies;

    /**
     * The values here are looked up by the keys found in DeviceVolumeMapping. Returns null until
     * it has been set.
     */
    public Map<String, VolumePoliciesValue> getVolumePolicies() {
        return VolumePolicies;
    }

    public void setVolumePolicies(
            Map<String, VolumePoliciesValue> volumePolicies) {
        VolumePolicies = volumePolicies;
    }

}
