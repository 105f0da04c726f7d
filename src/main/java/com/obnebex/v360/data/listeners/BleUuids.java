/*
 * Declares the Bluetooth LE characteristic UUIDs the camera exposes, gives several of them role
 * names, and records the ServiceUuidRegistry service that each one sits under. ApiEndpoint
 * constants take their characteristic from the public fields here. getGroup turns any
 * characteristic into its service through the uuidGroups map, which the static block fills once.
 * Fields are built in textual order during class initialisation, so raw UUIDs must stay above
 * their aliases and the map declaration must stay above the block that fills it. Initialising this
 * class also initialises ServiceUuidRegistry, whose fields the static block reads.
 */
package com.obnebex.v360.data.listeners;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class BleUuids
{
    /**
     * Not entered in uuidGroups, so getGroup(baseUuid) returns null; every other characteristic
     * field here is a key in the map.
     */
    public final static UUID baseUuid = new UUID(0x0000290200001000L, 0x800000805F9B34FBL);
    /**
     * Private, so no ApiEndpoint can use it; within this class it appears only as a uuidGroups key
     * for the primary service.
     */
    private static UUID uuidFf01 = new UUID(0x0000ff0100001000L, 0x800000805F9B34FBL);

    /**
     * Every UUID from here to bluetoothConfirmUuid has the low word 0x800000805F9B34FB and a high
     * word of the form 0x0000XXXX00001000, so only the 16-bit XXXX differs: audioDetectionUuid
     * carries 0xff02 and motionDetectionUuid carries 0xff03.
     */
    public final static UUID audioDetectionUuid = new UUID(0x0000ff0200001000L, 0x800000805F9B34FBL);
    public final static UUID motionDetectionUuid = new UUID(0x0000ff0300001000L, 0x800000805F9B34FBL);
    public final static UUID cameraTimeUuid = new UUID(0x0000ff0500001000L, 0x800000805F9B34FBL);
    public final static UUID cameraNameUuid = new UUID(0x0000ff0600001000L, 0x800000805F9B34FBL);
    public final static UUID cameraGpsUuid = new UUID(0x0000ff0700001000L, 0x800000805F9B34FBL);
    public final static UUID autoflipUuid = new UUID(0x0000ff0800001000L, 0x800000805F9B34FBL);
    public final static UUID guestModeUuid = new UUID(0x0000ff0900001000L, 0x800000805F9B34FBL);
    public final static UUID sensorSettingsUuid = new UUID(0x0000ff0a00001000L, 0x800000805F9B34FBL);
    public final static UUID usbModeUuid = new UUID(0x0000ff0b00001000L, 0x800000805F9B34FBL);
    public final static UUID surveillanceUuid = new UUID(0x0000ff0c00001000L, 0x800000805F9B34FBL);

    public final static UUID photoResolutionUuid = new UUID(0x0000ff1000001000L, 0x800000805F9B34FBL);
    public final static UUID photoExposureUuid = new UUID(0x0000ff1100001000L, 0x800000805F9B34FBL);
    public final static UUID photoWhiteBalanceUuid = new UUID(0x0000ff1200001000L, 0x800000805F9B34FBL);
    public final static UUID photoBurstModeUuid = new UUID(0x0000ff1300001000L, 0x800000805F9B34FBL);
    public final static UUID photoTimelapseModeUuid = new UUID(0x0000ff1400001000L, 0x800000805F9B34FBL);
    public final static UUID photoEffectUuid = new UUID(0x0000ff1600001000L, 0x800000805F9B34FBL);

    public final static UUID videoResolutionUuid = new UUID(0x0000ff2000001000L, 0x800000805F9B34FBL);
    public final static UUID videoWhiteBalanceUuid = new UUID(0x0000ff2100001000L, 0x800000805F9B34FBL);
    public final static UUID videoTimelapseModeUuid = new UUID(0x0000ff2200001000L, 0x800000805F9B34FBL);
    public final static UUID videoEffectUuid = new UUID(0x0000ff2300001000L, 0x800000805F9B34FBL);

    public final static UUID wifiModeUuid = new UUID(0x0000ff3000001000L, 0x800000805F9B34FBL);
    public final static UUID wifiAccessPointSettingsUuid = new UUID(0x0000ff3100001000L, 0x800000805F9B34FBL);
    public final static UUID uuidFf40 = new UUID(0x0000ff4000001000L, 0x800000805F9B34FBL);
    public final static UUID uuidFf41 = new UUID(0x0000ff4100001000L, 0x800000805F9B34FBL);

    public final static UUID wifiInfoUuid = new UUID(0x0000ff4200001000L, 0x800000805F9B34FBL);
    public final static UUID cameraInfoUuid = new UUID(0x0000ff4300001000L, 0x800000805F9B34FBL);
    public final static UUID mediaStorageInfoUuid = new UUID(0x0000ff4400001000L, 0x800000805F9B34FBL);
    public final static UUID baseStatusUuid = new UUID(0x0000ff4500001000L, 0x800000805F9B34FBL);
    /**
     * Shared by the firmwareAction alias below and by the FirmwareCheck, FirmwareDownload and
     * FirmwareUpdate endpoints.
     */
    public final static UUID firmwareUuid = new UUID(0x0000ff5000001000L, 0x800000805F9B34FBL);
    public final static UUID firmwareStatusUuid = new UUID(0x0000ff5100001000L, 0x800000805F9B34FBL);
    public final static UUID uuidFf52 = new UUID(0x0000ff5200001000L, 0x800000805F9B34FBL);

    public final static UUID uuidFf71 = new UUID(0x0000ff7100001000L, 0x800000805F9B34FBL);
    /**
     * Private, so code outside this class reaches it only through the public alias
     * mediaListRequest.
     */
    private static UUID uuidFf72 = new UUID(0x0000ff7200001000L, 0x800000805F9B34FBL);

    public final static UUID uuidFf73 = new UUID(0x0000ff7300001000L, 0x800000805F9B34FBL);
    public final static UUID cameraModeUuid = new UUID(0x0000ff8000001000L, 0x800000805F9B34FBL);
    public final static UUID uuidFf81 = new UUID(0x0000ff8100001000L, 0x800000805F9B34FBL);
    public final static UUID connectStaticWifiUuid = new UUID(0x0000ff8200001000L, 0x800000805F9B34FBL);
    /**
     * The ButtonProfileSetting endpoint has this UUID and no path.
     */
    public final static UUID buttonProfileSettingUuid = new UUID(0x0000ff8900001000L, 0x800000805F9B34FBL);

    public final static UUID dissassociateRemoteCheckUuid = new UUID(0x0000ffa500001000L, 0x800000805F9B34FBL);
    public final static UUID dissassociateRemoteStartUuid = new UUID(0x0000ffa600001000L, 0x800000805F9B34FBL);
    public final static UUID dissassociateRemoteConfirmUuid = new UUID(0x0000ffa700001000L, 0x800000805F9B34FBL);

    public final static UUID uuidFfa8 = new UUID(0x0000ffa800001000L, 0x800000805F9B34FBL);

    public final static UUID uuidFfac = new UUID(0x0000ffac00001000L, 0x800000805F9B34FBL);
    public final static UUID adminPinUuid = new UUID(0x0000ffb000001000L, 0x800000805F9B34FBL);
    public final static UUID uuidFfb3 = new UUID(0x0000ffb300001000L, 0x800000805F9B34FBL);
    public final static UUID uuidFfb4 = new UUID(0x0000ffb400001000L, 0x800000805F9B34FBL);

    /**
     * Declared after ffb3 and ffb4 although its value is 0xffb1. Order here has no effect, since
     * lookups go through the map.
     */
    public final static UUID guestPinUuid = new UUID(0x0000ffb100001000L, 0x800000805F9B34FBL);

    public final static UUID uuidFf74 = new UUID(0x0000ff7400001000L, 0x800000805F9B34FBL);
    public final static UUID uuidFf75 = new UUID(0x0000ff7500001000L, 0x800000805F9B34FBL);
    public final static UUID uuidFf76 = new UUID(0x0000ff7600001000L, 0x800000805F9B34FBL);
    public final static UUID uuidFf77 = new UUID(0x0000ff7700001000L, 0x800000805F9B34FBL);
    public final static UUID uuidFf78 = new UUID(0x0000ff7800001000L, 0x800000805F9B34FBL);


    public final static UUID bluetoothSearchUuid = new UUID(0x0000ff8300001000L, 0x800000805F9B34FBL);
    public final static UUID bluetoothPairUuid = new UUID(0x0000ff8400001000L, 0x800000805F9B34FBL);
    public final static UUID bluetoothConnectUuid = new UUID(0x0000ff8500001000L, 0x800000805F9B34FBL);
    public final static UUID bluetoothPasswordUuid = new UUID(0x0000ff8600001000L, 0x800000805F9B34FBL);
    public final static UUID bluetoothConfirmUuid = new UUID(0x0000ff8700001000L, 0x800000805F9B34FBL);

    /**
     * These three use a different low word, 0xB000000000000000, and a high word of the form
     * 0xF000XXXX01234000. tertiaryUuid has the same shape with 0xFF70, and the map puts all three
     * under it.
     */
    public final static UUID uuidF000Ff89 = new UUID(0xF000FF8901234000L, 0xB000000000000000L);
    public final static UUID uuidF000Ffa1 = new UUID(0xF000FFA101234000L, 0xB000000000000000L);
    public final static UUID uuidF000Ffa2 = new UUID(0xF000FFA201234000L, 0xB000000000000000L);


    /**
     * The names the model and the daughter board use for the characteristics above. The login pair
     * (type 0 with the PIN) is the command pair (type 1 cancels), and the station Wi-Fi list is
     * what the media-list names carry.
     */
    public final static UUID command = uuidFf71;
    /**
     * Each alias holds the same UUID object as its source field, so == and equals agree. getGroup
     * therefore answers an alias exactly as it answers its source: getGroup(loginUuid) is
     * secondaryUuid because uuidFf71 is mapped there.
     */
    public final static UUID loginUuid = command;
    public final static UUID commandResponse = uuidFf73;
    /**
     * loginStatusUuid and commandResponse name one characteristic, so a value arriving on it
     * matches both names and its role cannot come from the UUID.
     */
    public final static UUID loginStatusUuid = commandResponse;
    public final static UUID notificationRequest = uuidFf81;
    public final static UUID statusNotification = uuidFfb3;
    public final static UUID settingsUuid = uuidFfb4;
    /**
     * firmwareAction is firmwareUuid itself, while firmwareNotification (0xff52) is a separate
     * characteristic in the same primary service.
     */
    public final static UUID firmwareAction = firmwareUuid;
    public final static UUID firmwareNotification = uuidFf52;
    public final static UUID mediaListRequest = uuidFf72;
    public final static UUID mediaListNotification = uuidFf40;
    /**
     * wifiListUuid, mediaListNotification and uuidFf40 are the same characteristic. In the same
     * way, wifiUpdateUuid, mediaListStatusNotification and uuidFf41 on the next lines are one
     * characteristic.
     */
    public final static UUID wifiListUuid = mediaListNotification;
    public final static UUID mediaListStatusNotification = uuidFf41;
    public final static UUID wifiUpdateUuid = mediaListStatusNotification;
    public final static UUID deviceFoundNotification = uuidFf74;
    public final static UUID deviceRemovedNotification = uuidFf75;
    public final static UUID deviceUpdatedNotification = uuidFf76;
    public final static UUID pairingNotification = uuidFf77;
    public final static UUID pairingStatusNotification = uuidFf78;
    public final static UUID disassociateNotification = uuidFfa8;
    public final static UUID disassociateCheckNotification = uuidFfac;
    /** Daughter board: A takes the power button, B the PIN, C notifies the PIN status. */
    public final static UUID firmwareGroupCUuidA = uuidF000Ff89;
    /**
     * These names resolve to the tertiary service in getGroup through their source fields.
     */
    public final static UUID firmwareGroupCUuidB = uuidF000Ffa1;
    public final static UUID firmwareGroupCUuidC = uuidF000Ffa2;

    /* Maps each characteristic UUID to the UUID of the service it belongs to */
    private static Map<UUID, UUID> uuidGroups =  new HashMap<>();

    /**
     * Runs once when the class initialises. Characteristics whose 16-bit value is ff52 or lower go
     * to primaryUuid (0xFF00), those from ff71 up go to secondaryUuid (0xFF70), and the three F000
     * entries go to tertiaryUuid. No entry points to ServiceUuidRegistry's fourth UUID, and each
     * key appears once, so no put overwrites another.
     */
    static
    {
        uuidGroups.put(uuidFf01, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(audioDetectionUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(motionDetectionUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(cameraTimeUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(cameraNameUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(cameraGpsUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(autoflipUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(guestModeUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(sensorSettingsUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(usbModeUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(surveillanceUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(photoResolutionUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(photoExposureUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(photoWhiteBalanceUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(photoBurstModeUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(photoTimelapseModeUuid, ServiceUuidRegistry.primaryUuid);
        // Sits among the photo entries but is keyed by the video timelapse UUID; a HashMap keeps
        // no order, so its position changes nothing.
        uuidGroups.put(videoTimelapseModeUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(photoEffectUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(videoResolutionUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(videoWhiteBalanceUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(videoEffectUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(wifiModeUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(wifiAccessPointSettingsUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(uuidFf40, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(uuidFf41, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(wifiInfoUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(cameraInfoUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(mediaStorageInfoUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(baseStatusUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(firmwareUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(firmwareStatusUuid, ServiceUuidRegistry.primaryUuid);
        uuidGroups.put(uuidFf52, ServiceUuidRegistry.primaryUuid);
        // From here the keys belong to the secondary service, starting with the characteristic
        // that command and loginUuid also name.
        uuidGroups.put(uuidFf71, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(uuidFf72, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(uuidFf73, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(cameraModeUuid, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(uuidFf81, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(connectStaticWifiUuid, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(buttonProfileSettingUuid, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(dissassociateRemoteCheckUuid, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(dissassociateRemoteStartUuid, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(dissassociateRemoteConfirmUuid, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(uuidFfa8, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(uuidFfac, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(adminPinUuid, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(guestPinUuid, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(uuidFfb3, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(uuidFfb4, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(uuidFf74, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(uuidFf75, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(uuidFf76, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(uuidFf77, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(uuidFf78, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(bluetoothSearchUuid, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(bluetoothPairUuid, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(bluetoothConnectUuid, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(bluetoothPasswordUuid, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(bluetoothConfirmUuid, ServiceUuidRegistry.secondaryUuid);
        uuidGroups.put(uuidF000Ff89, ServiceUuidRegistry.tertiaryUuid);
        uuidGroups.put(uuidF000Ffa1, ServiceUuidRegistry.tertiaryUuid);
        uuidGroups.put(uuidF000Ffa2, ServiceUuidRegistry.tertiaryUuid);
    }

    /**
     * Returns the service UUID for a characteristic, or null when the argument is not a key:
     * baseUuid, any service UUID, or null itself.
     */
    public static UUID getGroup(UUID uuid) {
        return uuidGroups.get(uuid);
    }
}
