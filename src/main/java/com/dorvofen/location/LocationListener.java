package com.dorvofen.location;

/**
 * The basic interface for communicating events from the Position Manager.
 *
 */
public interface LocationListener {

    /**
     * Updates the new location, accuracy and status
     * 
     * @param location the new location
     * @param accuracy accuracy of the new location
     * @param status status of the new location
     */
    void didUpdateLocation(final GeoLocation location, final double accuracy, 
            final LocationStatus status);

    /**
     * Heading in degrees, converted from radians by the manager.
     */
    void didUpdateHeading(final double heading, final HeadingStatus status);

    void didUpdateMotionType(int type);

    /**
     * Also called at once on registration if the manager has already loaded.
     */
    void didFinishLoadingManager();

    /**
     * The last error is also replayed to listeners that register later.
     */
    void errorWhileLoadingManager(String error);

    /**
     * Called when Wifi is not enabled.
     */
    void errorWifiNotEnabled();
    
    /**
     * Called when Bluetooth is not enabled.
     */
    void errorBleNotEnabled();

}
