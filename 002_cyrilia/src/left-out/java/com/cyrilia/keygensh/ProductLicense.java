/*
 * Keeps one product licence checked against a remote licensing REST API and, in offline mode,
 * against a signed and encrypted licence file held in Java Preferences. The constructor loads the
 * key, activation token and mode flags from preferences, and callers then go through
 * isLicenseValid or validateInteractively. Online validation posts the key with this host's
 * machine ids, activates the machine when the server reports it missing, then registers a process
 * and starts heartbeat and cache-validation timers. Offline mode is on whenever numbered
 * "offline-license.N" preference chunks exist. The machine, process, timers and expiration date
 * are static, so every instance shares them, and get/set keep one shared current instance.
 */
package com.cyrilia.keygensh;

import com.google.gson.Gson;

import java.lang.management.ManagementFactory;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestException;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductLicense {

    public static final String SUPPORT_DATE_METADATA_KEY = "supportExpiry";
    private static final String OFFLINE_LICENSE_NBPREF_KEY = "offline-license";
    private static final String LICENSE_METADATA_VARIABLE_PREFIX = "tlvar";
    /**
     * 31 days in seconds (2,678,400); an expiry that far in the past is still accepted by
     * isValid(String).
     */
    private static final Long LICENSE_OVERAGE_SECONDS = Duration.ofDays(31).getSeconds();
    /**
     * Three states: null means never validated, false sends the next isLicenseValid through
     * cachedValidation, and true sends it through a full validateLicense.
     */
    private Boolean validLicense = null;
    /**
     * Static, so the started flag is shared by every instance, not kept per licence object.
     */
    private static boolean taskStarted = false;
    /**
     * Shared heartbeat timer; resetHeartBeatTimer replaces it and destroyHeartBeatTimer clears it
     * together with the validation timer.
     */
    private static HeartBeatTimer heartBeatTimer;
    private static CacheValidationTimer validationTimer;
    private final Preferences preferences;
    private final String productId;
    private final String productCode;
    private final String account;
    private final String publicKey;
    private final String apiURL;
    private String licenseKey;
    private String licenseId;
    private String groupId;
    private String policyId;
    private String groupName;
    private String licenseName;
    private String offlineLicenseFileData;
    /**
     * Holds the last decrypted offline payload, keyed by licence key, machine id and file text, so
     * repeated offline checks skip signature checking and decryption.
     */
    private OfflineLicenseCache offlineLicenseCache = new OfflineLicenseCache(null, null, null, null);
    /**
     * Null means the entitlement names are not loaded yet; fetchEntitlementsAndFeatures and
     * validateOfflineLicensePrivate fill it.
     */
    private List<String> entitlements = null;
    /**
     * Static and shared; it is set from server responses or the offline payload and read by
     * cachedValidation and the day-remaining counts.
     */
    private static String expirationDate;
    /**
     * The fingerprint the server or the offline decryption matched; checkValidatingMachine
     * requires it to be among the ids this host reports now.
     */
    private String validatingMachineUUID = null;
    private static KeygenMachine machine = new KeygenMachine();
    private static KeygenProcess process = new KeygenProcess();
    private final Instant releaseDate;
    private String licenseStatus;
    private RestResponse lastResponse = new RestResponse();
    private Map<String, String> licenseGroupMetadata = null;
    private Map<String, String> licenseMetadata = new HashMap<>();
    private boolean useDongle;
    private String token;
    private boolean canGoOnline = true;
    private static ProductLicense current;
    /**
     * Run to stop the application; the short constructor supplies System.exit(0).
     */
    private transient Runnable applicationKiller;

    public static ProductLicense get() {
        return current;
    }

    /**
     * Makes this instance the one that the static get() returns.
     */
    public void set() {
        current = this;
    }

    public ProductLicense(Preferences preferences, String publicKey, String account, String apiURL, String productCode, String productId, Instant releaseDate) {
        this(preferences, publicKey, account, apiURL, productCode, productId, releaseDate, () -> System.exit(0));
    }

    public ProductLicense(Preferences preferences, String publicKey, String account, String apiURL, String productCode, String productId, Instant releaseDate, Runnable applicationKiller) {
        this.preferences = preferences;
        this.account = account;
        this.productId = productId;
        this.publicKey = publicKey;
        this.productCode = productCode;
        this.applicationKiller = applicationKiller;
        this.releaseDate = releaseDate;
        this.apiURL = apiURL;
        // Reads saved state at once, so a new instance holds the stored key, token and mode flags
        // before any request is made.
        loadLicense();
    }

    /**
     * @return the groupId
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * @return the groupName
     */
    public String getGroupName() {
        // May trigger validation, entitlement and group requests first, so that groupName is
        // filled.
        fetchEntitlementsAndFeatures();
        return groupName;
    }

    /**
     * @return the licenseName
     */
    public String getLicenseName() {
        return licenseName;
    }

    private String getNextHeartBeat() {
        return machine.getNextHeartBeat();
    }

    public String getProductId() {
        return productId;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getLicenseId() {
        return licenseId;
    }

    protected String getLicenseKey() {
        return licenseKey;
    }

    protected Preferences getPreferences() {
        return preferences;
    }

    protected RestResponse setLicenseKey(String licenseKey, boolean useDongle) {
        // Deactivation is refused while other processes are alive on a valid licence, and the key
        // is changed only when that step reports no errors.
        var result = deactivateMachineSafe();
        if (result.getErrors().isEmpty()) {
            setLicenseKeyNoRequests(licenseKey, useDongle);
        }
        return result;
    }

    /**
     * Clears all data from the old licence before storing the new key; nothing is written to
     * preferences until saveLicense runs.
     */
    protected void setLicenseKeyNoRequests(String licenseKey, boolean useDongle) {
        resetLicenseData();
        this.useDongle = useDongle;
        this.licenseKey = licenseKey;
    }

    protected Runnable getApplicationKiller() {
        return applicationKiller;
    }

    protected boolean isAbleToGoOnline() {
        return canGoOnline;
    }

    protected boolean isCustomHardwareIdUsed() {
        return useDongle;
    }

    /**
     * A null key means removal: the stored key is dropped, the machine is deactivated and all
     * offline data is deleted. The method returns true even if the flush fails.
     */
    final protected boolean saveLicense() {
        if (licenseKey != null) {
            preferences.put("license-key", licenseKey);
            saveOfflineLicense();
        } else {
            // Removing the key also deactivates this machine on the server and deletes the local
            // offline licence chunks.
            preferences.remove("license-key");
            deactivateMachine();
            resetLicenseData();
            deleteOfflineLicense();
        }
        if (token != null) {
            preferences.put("activation-token", token);
        } else {
            preferences.remove("activation-token");
        }
        // Both flags are written on every call, so loadLicense restores the dongle and online
        // settings that were last saved.
        preferences.putBoolean("custom-hardware-id", useDongle);
        preferences.putBoolean("online-mode-enabled", canGoOnline);
        try {
            preferences.flush();
        } catch (BackingStoreException ex) {
            Logger.getLogger(ProductLicense.class.getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    final protected boolean loadLicense() {
        licenseKey = preferences.get("license-key", null);
        useDongle = preferences.getBoolean("custom-hardware-id", false);
        token = preferences.get("activation-token", null);
        canGoOnline = preferences.getBoolean("online-mode-enabled", true);
        // Runs after the preference values are read, so it sees the loaded key and flags.
        Utils.readLicenseDataFromMachineFile(this);
        // True only when a licence key was stored; an offline-only licence still returns false
        // here.
        return licenseKey != null;
    }

    public boolean validateInteractively() {
        // The dialog opens only when the licence is invalid or has fewer than seven days left, and
        // its result becomes the return value.
        if (isUserAttentionRequired()) {
            return LicenseInformationGUI.displayAndValidate(null, true, this);
        } else {
            return true;
        }
    }

    public boolean isUserAttentionRequired() {
        if (isLicenseValid()) {
            // The count is ceil(seconds left / 86,400), so 6.2 days left gives 7 and asks for no
            // attention, while 5.5 days gives 6 and does.
            var licenseActivationDaysRemaining = getLicenseActivationDaysRemaining();
            if (licenseActivationDaysRemaining < 7) {
                // User attention will be required if there are less than 7 days remaining
                return true;
            } else {
                return false;
            }
        } else {
            // User attention is required that the user click on activate or insert the license key
            return true;
        }
    }

    /**
     * Offline mode needs a valid licence, no offline file yet and no other live process on this
     * machine, and it re-creates the machine activation before checking out the licence file.
     */
    protected boolean goOffline() {
        if (!isLicenseValid()) {
            Utils.log(Level.SEVERE, "The license must be activated before going offline!");
            lastResponse = new RestResponse().putError("No activated license", "The license must be activated before going offline!");

            return false;
        } else if (isOfflineMode()) {
            Utils.log(Level.WARNING, "Trying to activate offline licensing mode when already in offline mode!");

            return false;
        } else if (fetchOtherActiveProcessesCount() > 0) {
            Utils.log(Level.INFO, "Only one process must be runnig while activating offline mode!");
            lastResponse = new RestResponse().putError("Multiple active processes", "Only one process should be active before going offline, please close other processes.");

            return false;
        } else {
            // Deactivating first makes the next activation fresh, tagged with the USER origin.
            deactivateMachine();
            var activationResponse = activateMachine(RestRequestBody.Origin.USER);
            if (activationResponse.getErrors().isEmpty()) {
                downloadOfflineLicense();
                saveLicense();

                // Succeeds only when the downloaded file was stored as chunks and then passes
                // offline validation.
                return isOfflineMode() && validateLicense();
            } else {
                return false;
            }
        }
    }

    protected boolean goOnline() {
        if (!isOfflineMode()) {
            Utils.log(Level.WARNING, "Trying to activate online licensing mode when the mode is online already!");

            return false;
        } else {
            // forceHeartBeat reaches the server even in offline mode; only a connection error
            // keeps the offline file in place.
            var res = forceHeartBeat();
            if (res.getErrors().stream().filter(e -> "CUSTOM_CONNECTION_ERROR".equals(e.getCode())).findAny().isPresent()) {
                // An error occurred, cannot restore online mode for now
                return false;
            }
            deleteOfflineLicense();
            resetLicenseData();
            resetHeartBeatTimer();

            return true;
        }
    }

    protected RestResponse forceHeartBeat() {
        // The offline chunks are deleted for the ping so that isOfflineMode is false and the
        // request really goes out. Afterwards the saved text is written back and the timers
        // restart.
        destroyHeartBeatTimer();
        String offlineLicense = readOfflineLicense();
        deleteOfflineLicense();
        var res = pingMachineHeartBeat();
        offlineLicenseFileData = offlineLicense;
        saveOfflineLicense();
        resetHeartBeatTimer();
        return res;
    }

    protected RestResponse getLastResponse() {
        // resetLastResponse sets null, so callers always get a response object, empty when none is
        // stored.
        if (lastResponse == null) {
            return new RestResponse();
        }
        return lastResponse;
    }

    protected void resetLastResponse() {
        lastResponse = null;
    }

    public boolean isLicenseValid() {
        // After a failed check only the cheaper cached validation is retried; a null or true state
        // runs full validation.
        if (validLicense != null && validLicense == false) {
            validLicense = cachedValidation();
        } else {
            validLicense = validateLicense();
        }
        return validLicense;
    }

    protected boolean validateLicense() {
        return validateLicense(false);
    }

    /**
     * force skips the cached shortcut. An online licence also needs a registered process, and a
     * failed spawn returns false even though validLicense stays true.
     */
    protected boolean validateLicense(boolean force) {
        validLicense = validateLicensePrivate(force);
        if (validLicense) {
            if (!isOfflineMode()) {
                boolean spawned = spawnProcess();
                if (!spawned) {
                    return false;
                }
            }
            fetchEntitlementsAndFeatures();
        }
        return validLicense;
    }

    protected boolean cachedValidation() {
        // Offline licences have no heartbeats to rely on, so they are fully revalidated from the
        // file.
        if (isOfflineMode()) {
            return validateLicense(true);
        }

        // Online, the cached result holds only while the shared expiration date is within the
        // overage window, the validating machine is present, and both the machine and process
        // heartbeats are still valid.
        boolean valid = isValid(expirationDate)
                && this.machine.isHeartBeatValid(this)
                && this.process.isHeartBeatValid(this);

        if (valid) {
            this.validLicense = true;
        }
        return valid;
    }

    private boolean validateLicensePrivate(boolean force) {
        // The version check comes first, so a licence whose support ended before this release
        // fails even with a cached or offline result.
        if (!isLicenseValidForVersion()) {
            this.lastResponse = new RestResponse().putError("License not valid for current version", "The license is not valid the current software version, please install an older version.", "CUSTOM_SHOW_DIALOG_ERROR");
            licenseStatus = "Invalid for current SW version";
            return false;
        }
        // A valid cached state saves a network request unless force is set.
        if (!force && this.cachedValidation()) {
            return true;
        }

        if (isOfflineMode()) {
            Utils.log(Level.INFO, "Validating offline license...");
            boolean valid = this.validateOfflineLicense();
            if (!valid) {
                Utils.log(Level.INFO, "Offline license not valid!");
            } else {
                // A valid offline file restarts the timers, which in offline mode only reschedule
                // and send no request.
                resetHeartBeatTimer();
            }
            return valid;
        } else {
            var validationResponse = this.validateLicenseKeyRequest();
            // The send step copies this meta code into the errors, so a licence for another
            // product ends validation here.
            if (validationResponse.getErrors().stream().filter(e -> "PRODUCT_SCOPE_MISMATCH".equals(e.getCode())).findAny().isPresent()) {
                return false;
            }
            if (isValid(validationResponse)) {
                // The machine heartbeat is pinged only when the licence attributes ask for one.
                if (validationResponse.getData().getAttributes().isRequireHeartbeat()) {
                    this.pingMachineHeartBeat();
                }
                return true;
            }

            // isValid(RestResponse) records this error for an expired licence outside the grace
            // window; no activation is tried for it.
            if (this.lastResponse.getErrors().stream().filter(e -> "CUSTOM_LICENSE_EXPIRED".equals(e.getCode())).findAny().isPresent()) {
                return false;
            }
            // These codes mean this machine is not activated, or its activation no longer matches.
            // The machine is deactivated only when no other process is alive, then activated again
            // and validated once more.
            if (validationResponse.getMeta().getCode().matches("NO_MACHINE(S?)|FINGERPRINT_SCOPE_MISMATCH|EXPIRED")) {
                if (this.fetchOtherActiveProcessesCount() <= 0) {
                    this.deactivateMachine();
                }
                var activationResponse = this.activateMachine(RestRequestBody.Origin.AUTOMATIC);
                if (activationResponse.getErrors().isEmpty()) {
                    this.pingMachineHeartBeat();
                    return isValid(this.validateLicenseKeyRequest());
                }
                Utils.log(Level.WARNING, "Could not activate the machine.");
                activationResponse.getErrors().forEach(e -> Utils.log(Level.WARNING, e.toString()));
                if (!activationResponse.getErrors().isEmpty()) {
                    // The first error detail, in proper case, becomes the status shown to the
                    // user.
                    licenseStatus = Utils.toProperCase(activationResponse.getErrors().get(0).getDetail());
                }
            }

            // An activated machine whose heartbeat never started or has stopped is pinged and
            // validated once more.
            if (validationResponse.getMeta().getCode().matches("HEARTBEAT_NOT_STARTED|HEARTBEAT_DEAD")) {
                this.pingMachineHeartBeat();
                return isValid(this.validateLicenseKeyRequest());
            }

            return false;
        }
    }

    private boolean isValid(String expirationDate) {
        // Passes while Utils.getSecondsTill of the date is above -2,678,400 and the validating
        // machine is present; for a date 10 days past, -864,000 passes.
        return Utils.getSecondsTill(expirationDate) > (0 - LICENSE_OVERAGE_SECONDS) && this.checkValidatingMachine();
    }

    private boolean isValid(RestResponse response) {
        // The status starts as "Invalid" and is overwritten only on the paths below that set it.
        licenseStatus = "Invalid";
        if (response.getMeta().getCode().matches("NO_MACHINE(S?)|FINGERPRINT_SCOPE.*")) {
            this.expirationDate = null;
            return false;
        }

        final var expiry = response.getData().getAttributes().getExpiry();
        final var statusCode = response.getMeta().getCode();
        // Java evaluates && before ||, so this is true when the server marks the response valid,
        // or when the status is EXPIRED and the expiry is still inside the 31-day overage.
        final boolean valid = isValid(expiry) && "EXPIRED".equals(statusCode) || response.getMeta().isValid();
        if (!valid) {
            if ("EXPIRED".equals(statusCode)) {
                licenseStatus = Utils.toProperCase(response.getData().getAttributes().getStatus());
                this.lastResponse = new RestResponse().putError("Expired", "The license has expired.", "CUSTOM_LICENSE_EXPIRED");
            }
            return false;
        }

        // The product relationship id must equal productId even when no error is given, so a
        // licence for another product is rejected.
        if (response.getErrors().stream().filter(e -> "PRODUCT_SCOPE_MISMATCH".equals(e.getCode())).findAny().isPresent()
                || !response.getData().getRelationships().getProduct().getData().getId().equals(this.productId)) {
            this.lastResponse = new RestResponse().putError("Product missmatch", "The license is linked to another product.", "CUSTOM_PRODUCT_MISSMATCH");
            this.expirationDate = null;
            return false;
        }
        // Any other error also clears the shared expiration date, which makes later cached
        // validations fail.
        if (!response.getErrors().isEmpty()) {
            this.expirationDate = null;
            return false;
        }

        licenseStatus = Utils.toProperCase(response.getData().getAttributes().getStatus());
        return this.checkValidatingMachine();
    }

    private boolean checkValidatingMachine() {
        try {
            var machineIds = getMachineIds();
            // A validating id that is not among the ids this host reports now, including one never
            // set, counts as not matching.
            if (!machineIds.contains(this.validatingMachineUUID)) {
                return false;
            }
            return true;
        } catch (NoMachineIdException ex) {
            Utils.log(Level.SEVERE, null, ex);
            return false;
        }
    }

    protected RestResponse pingProcessHeartBeat() {
        // Offline mode sends no process pings and returns an empty response.
        if (isOfflineMode()) {
            return new RestResponse();
        }

        var result = pingProcessHeartBeatRequest();
        if (result.getErrors().isEmpty()) {
            // A failed ping stores a null next heartbeat, and cachedValidation then uses that
            // process state.
            process.setNextHeartBeat(result.getData().getAttributes().getNextHeartbeat());
        } else {
            process.setNextHeartBeat(null);
        }
        this.lastResponse = result;
        return result;
    }

    private RestResponse pingProcessHeartBeatRequest() {
        HttpResponse<RestResponse> res;
        try {
            res = Unirest.post(apiURL + "/v1/accounts/{ACCOUNT}/processes/{PROCESS}/actions/ping")
                    .routeParam("ACCOUNT", this.account)
                    .routeParam("PROCESS", process.getId())
                    .header("Authorization", getAuthData())
                    .header("Accept", "application/vnd.api+json")
                    .asObject(RestResponse.class);
        } catch (UnirestException ex) {
            Utils.log(Level.WARNING, "Connection error while pinging heart beat.");
            return new RestResponse().putError("Connection error", "Connection error while pinging heart beat.", "CUSTOM_CONNECTION_ERROR");
        } catch (NoAuthKeyException ex) {
            // No key or token means nothing to authenticate with, and an empty response with no
            // errors is returned.
            return new RestResponse();
        }
        return res.getBody();
    }

    protected RestResponse pingMachineHeartBeat(boolean resetTimer) {
        // Offline, only the timers are rescheduled when asked; no request is sent.
        if (isOfflineMode()) {
            if (resetTimer) {
                resetHeartBeatTimer();
            }
            return new RestResponse();
        }

        var result = pingMachineHeartBeatRequest(resetTimer);
        if (result.getErrors().isEmpty()) {
            machine.setNextHeartBeat(result.getData().getAttributes().getNextHeartbeat());
        } else {
            machine.setNextHeartBeat(null);
        }
        this.lastResponse = result;
        return result;
    }

    private RestResponse pingMachineHeartBeatRequest(boolean resetTimer) {
        HttpResponse<RestResponse> res;
        try {
            res = Unirest.post(apiURL + "/v1/accounts/{ACCOUNT}/machines/{MACHINE}/actions/ping-heartbeat")
                    .routeParam("ACCOUNT", this.account)
                    .routeParam("MACHINE", getFirstMachineId())
                    .header("Authorization", getAuthData())
                    .header("Accept", "application/vnd.api+json")
                    .asObject(RestResponse.class);
        } catch (UnirestException ex) {
            Utils.log(Level.WARNING, "Connection error while pinging heart beat.");
            return new RestResponse().putError("Connection error", "Connection error while pinging heart beat.", "CUSTOM_CONNECTION_ERROR");
        } catch (NoMachineIdException ex) {
            // getMachineIds has already stored the "machine id not found" error in lastResponse,
            // and that error is returned here.
            return lastResponse;
        } catch (NoAuthKeyException ex) {
            return new RestResponse();
        }
        // The timers are reset only after the HTTP call returns, not after a connection error.
        if (resetTimer) {
            resetHeartBeatTimer();
        }
        return res.getBody();
    }

    protected RestResponse pingMachineHeartBeat() {
        return pingMachineHeartBeat(true);
    }

    private void resetHeartBeatTimer() {
        // Destroying first keeps a single shared heartbeat timer and stops the old validation
        // timer before the new one is made.
        destroyHeartBeatTimer();
        heartBeatTimer = new HeartBeatTimer(this);
        heartBeatTimer.scheduleTimer();
        resetValidationTimer();
    }

    private void resetValidationTimer() {
        validationTimer = new CacheValidationTimer(this);
        validationTimer.scheduleTimer();
    }

    private void destroyHeartBeatTimer() {
        if (heartBeatTimer == null) {
            return;
        }
        heartBeatTimer.destroyTimer();
        heartBeatTimer = null;

        // The validation timer is stopped only when a heartbeat timer existed.
        destroyValidationTimer();
    }

    private void destroyValidationTimer() {
        if (validationTimer == null) {
            return;
        }
        validationTimer.destroyTimer();
        validationTimer = null;
    }

    protected boolean isOfflineMode() {
        // Offline mode is decided each time from stored preference chunks, not from a field, so
        // deleting the chunks switches the mode at once.
        return !readOfflineLicense().isEmpty();
    }

    private RestResponse validateLicenseKeyRequest() {
        RestResponse res = sendValidateLicenseKeyRequest();
        this.lastResponse = res;
        // The OrDefault getters keep the previous value when the response lacks the field, so a
        // connection-error response keeps the last known data.
        this.expirationDate = res.getData().getAttributes().getExpiryOrDefault(expirationDate);
        if (!res.getMeta().getScope().getFingerprints().isEmpty()) {
            // The first fingerprint in the response scope becomes the validating machine.
            this.validatingMachineUUID = res.getMeta().getScope().getFingerprints().get(0);
        }
        this.licenseMetadata = res.getData().getAttributes().getMetadataOrDefault(licenseMetadata);
        this.licenseName = res.getData().getAttributes().getNameOrDefault(licenseName);
        if (isValid(res)) {
            this.licenseStatus = Utils.toProperCase(res.getData().getAttributes().getStatus());
        } else if (!res.getErrors().isEmpty()) {
            this.licenseStatus = Utils.toProperCase(res.getErrors().get(0).getDetail());
        }
        this.licenseId = res.getData().getIdOrDefault(licenseId);
        // Group and policy ids are kept for fetchEntitlementsAndFeatures and for the process
        // metadata sent by spawnProcessRequest.
        this.groupId = res.getData().getRelationships().getGroup().getData().getIdOrDefault(groupId);
        this.policyId = res.getData().getRelationships().getPolicy().getData().getIdOrDefault(policyId);
        return res;
    }

    private RestResponse sendValidateLicenseKeyRequest() {
        var request = new RestValidateKey.Request();
        try {
            request = request.withMeta(new RestValidateKey.RequestMeta()
                    .withKey(licenseKey)
                    .withNonce((int) (Math.random() * 1_000_000_000))
                    .withScope(new RestValidateKey.RequestScope()
                            .addFingerprints(this.getMachineIds())
                            .withProduct(this.productId)));
        } catch (NoMachineIdException ex) {
            return lastResponse;
        }
        HttpResponse<RestResponse> res;
        try {
            res = Unirest.post(this.apiURL + "/v1/accounts/{ACCOUNT}/licenses/actions/validate-key")
                    .routeParam("ACCOUNT", this.account)
                    .header("Authorization", getAuthData())
                    .header("Content-Type", "application/vnd.api+json")
                    .header("Accept", "application/vnd.api+json")
                    .body(request)
                    .asObject(RestResponse.class);
        } catch (UnirestException ex) {
            Utils.log(Level.WARNING, "Connection error while validating the license.");
            return new RestResponse().putError("Connection error", "Connection error while validating the license", "CUSTOM_CONNECTION_ERROR");
        } catch (NoAuthKeyException ex) {
            return new RestResponse();
        }

        // A product mismatch comes only as a meta code, so it is copied into the errors where
        // validateLicensePrivate and isValid look for it.
        if ("PRODUCT_SCOPE_MISMATCH".equals(res.getBody().getMeta().getCode())) {
            res.getBody().putError(res.getBody().getMeta().getDetail(), res.getBody().getMeta().getDetail(), res.getBody().getMeta().getCode());
        }

        return res.getBody();
    }

    private RestEntitlementsResponse sendEntitlementsRequest() {
        HttpResponse<RestEntitlementsResponse> res;
        try {
            res = Unirest.get(this.apiURL + "/v1/accounts/{ACCOUNT}/licenses/{LICENSEID}/entitlements")
                    .routeParam("ACCOUNT", this.account)
                    .routeParam("LICENSEID", licenseId)
                    .header("Authorization", getAuthData())
                    .header("Accept", "application/vnd.api+json")
                    .queryString("limit", 100)
                    .asObject(RestEntitlementsResponse.class);
        } catch (UnirestException ex) {
            Utils.log(Level.WARNING, "Connection error while fetching entitlements.");
            return new RestEntitlementsResponse();
        } catch (NoAuthKeyException ex) {
            return new RestEntitlementsResponse();
        }
        return res.getBody();
    }

    private RestResponse sendGroupInfoRequest(String groupId) {
        HttpResponse<RestResponse> response;
        try {
            response = Unirest.get(apiURL + "/v1/accounts/{ACCOUNT}/groups/{GROUP}")
                    .routeParam("ACCOUNT", this.account)
                    .routeParam("GROUP", groupId)
                    .header("Authorization", getAuthData())
                    .header("Accept", "application/vnd.api+json")
                    .asObject(RestResponse.class);
        } catch (UnirestException ex) {
            Utils.log(Level.WARNING, "Connection error while fetching group info.");
            return new RestResponse();
        } catch (NoAuthKeyException ex) {
            return new RestResponse();
        }
        // A null body is replaced with an empty response so callers can chain getData() without a
        // null check.
        if (response.getBody() == null) {
            return new RestResponse();
        }
        return response.getBody();
    }

    private RestResponse fetchMachineInfo() {
        var resp = sendMachineInfoRequest();
        // The id the server assigns, not the fingerprint, is needed for the process and machine
        // URLs.
        machine.setId(resp.getData().getId());
        this.lastResponse = resp;
        return resp;
    }

    private RestResponse sendMachineInfoRequest() {
        HttpResponse<RestResponse> response;
        try {
            response = Unirest.get(apiURL + "/v1/accounts/{ACCOUNT}/machines/{MACHINE}")
                    .routeParam("ACCOUNT", this.account)
                    .routeParam("MACHINE", this.validatingMachineUUID)
                    .header("Authorization", getAuthData())
                    .header("Accept", "application/vnd.api+json")
                    .asObject(RestResponse.class);
        } catch (UnirestException ex) {
            Utils.log(Level.WARNING, "Connection error while fetching entitlements.");
            return new RestResponse();
        } catch (NoAuthKeyException ex) {
            return new RestResponse();
        }
        if (response.getBody() == null) {
            return new RestResponse();
        }
        return response.getBody();
    }

    private RestResponse activateMachine(RestRequestBody.Origin origin) {
        var result = activateMachineRequest(origin);
        // The stored machine id changes only when the server returned one.
        if (result.getData().getId() != null) {
            machine.setId(result.getData().getId());
        }
        this.lastResponse = result;
        return result;
    }

    private RestResponse activateMachineRequest(RestRequestBody.Origin origin) {
        RestRequestBody.ActivateMachineRequest request;
        try {
            request = new RestRequestBody.ActivateMachineRequest()
                    .withData(new RestRequestBody.ActivateMachineRequestData()
                            .withType("machines")
                            .withAttributes(new RestRequestBody.RequestAttributes()
                                    .withFingerprint(getFirstMachineId())
                                    .withPlatform(System.getProperty("os.name", "undefined"))
                                    .withHostName(Utils.getHostName())
                                    .withIpAddress(Utils.getPublicIp())
                                    .withName(Utils.getUserHomeName())
                                    .withMetadata("origin", origin.name()))
                            .withRelationships(new RestRequestBody.Relationships()
                                    .withLicense(new RestRequestBody.RelationShip()
                                            .withData(new RestRequestBody.RelationShipData()
                                                    .withType("licenses")
                                                    .withId(licenseId)))));

        } catch (NoMachineIdException ex) {
            return lastResponse;
        }
        HttpResponse<RestResponse> res;
        try {
            res = Unirest.post(apiURL + "/v1/accounts/{ACCOUNT}/machines")
                    .routeParam("ACCOUNT", this.account)
                    .header("Authorization", getAuthData())
                    .header("Content-Type", "application/vnd.api+json")
                    .header("Accept", "application/vnd.api+json")
                    .body(request)
                    .asObject(RestResponse.class);
        } catch (UnirestException ex) {
            Utils.log(Level.SEVERE, "Connection error while activating the machine.");
            return new RestResponse();
        } catch (NoAuthKeyException ex) {
            return new RestResponse();
        }
        return res.getBody();
    }

    private RestResponseDataArray sendProcessInfoRequest() {
        HttpResponse<RestResponseDataArray> response;
        try {
            response = Unirest.get(apiURL + "/v1/accounts/{ACCOUNT}/processes?machine={MACHINE}")
                    .routeParam("ACCOUNT", this.account)
                    .routeParam("MACHINE", this.resolveKeygenMachineId())
                    .header("Authorization", getAuthData())
                    .header("Accept", "application/vnd.api+json")
                    .asObject(RestResponseDataArray.class);
        } catch (UnirestException ex) {
            Utils.log(Level.WARNING, "Connection error while fetching entitlements.");
            return new RestResponseDataArray();
        } catch (NoAuthKeyException ex) {
            return new RestResponseDataArray();
        }
        return response.getBody();
    }

    private RestResponse deactivateMachineSafe() {
        // Refused only while other processes are alive and the licence is valid; otherwise
        // deactivation runs and an empty response is returned whatever the server said.
        if (this.fetchOtherActiveProcessesCount() > 0 && isLicenseValid()) {
            return new RestResponse().putError("Machine deactivation", "Operation aborted because other processes are running, please stop other processes before continuing.");
        }
        deactivateMachine();
        return new RestResponse();
    }

    private int fetchOtherActiveProcessesCount() {
        var info = sendProcessInfoRequest();
        // Counts records of type "processes" with status "ALIVE" whose id differs from this
        // instance's own process.
        int aliveProcesses = (int) info.getData().stream().filter(p -> "processes".equals(p.getType())).filter(p -> "ALIVE".equals(p.getAttributes().getStatus())).filter(p -> !p.getId().equals(process.getId())).count();
        return aliveProcesses;
    }

    private RestResponse deactivateMachine() {
        var result = deactivateMachineRequest();
        // Local machine and process state is cleared on success or on a null body, but kept when
        // the server returned errors.
        if (result == null || result.getErrors().isEmpty()) {
            machine.reset();
            process.reset();
        }
        if (result == null) {
            result = new RestResponse();
        }
        this.lastResponse = result;
        return result;
    }

    private RestResponse deactivateMachineRequest() {
        RestResponse result = new RestResponse();
        // The local offline licence is deleted before the request, so it is gone even when the
        // request fails.
        deleteOfflineLicense();
        try {
            var deactivate = Unirest.delete(apiURL + "/v1/accounts/{ACCOUNT}/machines/{MACHINE}")
                    .routeParam("ACCOUNT", account)
                    .routeParam("MACHINE", getFirstMachineId())
                    .header("Authorization", getAuthData())
                    .header("Accept", "application/vnd.api+json")
                    .asObject(RestResponse.class);
            result = deactivate.getBody();
        } catch (UnirestException ex) {
            Utils.log(Level.SEVERE, "Connection error while deactivating the machine.");
        } catch (NoMachineIdException ex) {
            return lastResponse;
        } catch (NoAuthKeyException ex) {
            return new RestResponse();
        }
        return result;
    }

    private RestResponse killProcess() {
        var res = killProcessRequest();
        this.lastResponse = res;
        return res;
    }

    private RestResponse killProcessRequest() {
        HttpResponse<RestResponse> res;
        try {
            res = Unirest.delete(apiURL + "/v1/accounts/{ACCOUNT}/processes/{PROCESS}")
                    .routeParam("ACCOUNT", this.account)
                    .routeParam("PROCESS", process.getId())
                    .header("Authorization", getAuthData())
                    .header("Content-Type", "application/vnd.api+json")
                    .header("Accept", "application/vnd.api+json")
                    .asObject(RestResponse.class);
        } catch (UnirestException ex) {
            Utils.log(Level.SEVERE, "Connection error while killing the process.");
            return new RestResponse().putError("Connection error", "Connection error while killing a process", "CUSTOM_CONNECTION_ERROR");
        } catch (NoAuthKeyException ex) {
            return new RestResponse();
        }
        return res.getBody();
    }

    private String resolveKeygenMachineId() {
        // A null machine id is fetched from the server by the validating fingerprint before it is
        // returned.
        if (this.machine.getId() == null) {
            this.fetchMachineInfo();
        }
        return this.machine.getId();
    }

    private boolean spawnProcess() {
        // A process whose heartbeat is still valid is reused, and no new process is spawned.
        if (process.isHeartBeatValid(this)) {
            return true;
        }

        var response = this.spawnProcessRequest();
        if (response.getErrors().isEmpty()) {
            // Replaces the shared process so that later pings and kills use the new id.
            process = new KeygenProcess(response);
            return true;
        }
        this.lastResponse = response;
        return false;
    }

    private RestResponse spawnProcessRequest() {
        final var request = new RestRequestBody.ActivateMachineRequest()
                .withData(new RestRequestBody.ActivateMachineRequestData()
                        .withType("processes")
                        .withAttributes(new RestRequestBody.RequestAttributes()
                                .withPid(ManagementFactory.getRuntimeMXBean().getName())
                                .withMetadata("groupId", groupId)
                                .withMetadata("groupName", groupName)
                                .withMetadata("policyId", policyId))
                        .withRelationships(new RestRequestBody.Relationships()
                                .withMachine(new RestRequestBody.RelationShip()
                                        .withData(new RestRequestBody.RelationShipData()
                                                .withType("machines")
                                                .withId(resolveKeygenMachineId())))));
        HttpResponse<RestResponse> res;
        try {
            res = Unirest.post(apiURL + "/v1/accounts/{ACCOUNT}/processes")
                    .routeParam("ACCOUNT", this.account)
                    .header("Authorization", getAuthData())
                    .header("Content-Type", "application/vnd.api+json")
                    .header("Accept", "application/vnd.api+json")
                    .body(request)
                    .asObject(RestResponse.class);
        } catch (UnirestException ex) {
            Utils.log(Level.SEVERE, "Connection error while spawning a process.");
            return new RestResponse().putError("Connection error", "Connection error while spawning a process", "CUSTOM_CONNECTION_ERROR");
        } catch (NoAuthKeyException ex) {
            return new RestResponse();
        }
        return res.getBody();
    }

    private RestResponse downloadOfflineLicense() {
        // Default check-out length, passed as the ttl query parameter.
        return downloadOfflineLicense(31_556_952L);
    }

    private RestResponse downloadOfflineLicense(Long duration) {
        RestResponse result;
        if (duration == null) {
            result = new RestResponse().putError("Duration not specified", "Offline check-out duration was not specified");

        } else {
            result = downloadOfflineLicenseRequest(duration);
        }

        this.lastResponse = result;
        return result;
    }

    private RestResponse downloadOfflineLicenseRequest(Long duration) {
        HttpResponse<RestResponse> res;
        try {
            // The check-out asks for an encrypted file that includes the group and the licence
            // entitlements, which offline validation later reads.
            res = Unirest.post(apiURL + "/v1/accounts/{ACCOUNT}/machines/{MACHINE}/actions/check-out?encrypt=1&ttl={TTL}&include=group,license.entitlements")
                    .routeParam("ACCOUNT", this.account)
                    .routeParam("MACHINE", getFirstMachineId())
                    .routeParam("TTL", duration.toString())
                    .header("Authorization", getAuthData())
                    .header("Accept", "application/vnd.api+json")
                    .asObject(RestResponse.class);
            if (!res.getBody().getErrors().isEmpty()) {
                Utils.log(Level.WARNING, "The following errors occured while downloading the license:");
                res.getBody().getErrors().forEach(e -> Utils.log(Level.WARNING, e.toString()));
                // NOT_FOUND means this machine's check-out target no longer exists, so offline
                // data is dropped, the user is told online mode is active, and the licence dialog
                // opens.
                if (res.getBody().getErrors().stream().filter(e -> "NOT_FOUND".equals(e.getCode())).findAny().isPresent()) {
                    deleteOfflineLicense();
                    JOptionPane.showMessageDialog(LicenseInformationGUI.get(), "Online licensing mode was activated, you can go offline again by clicking the \"Go offline\" button.", "Online mode activated", JOptionPane.INFORMATION_MESSAGE);
                    LicenseInformationGUI.displayAndValidate(null, true, this);
                }
                return res.getBody();
            }
        } catch (UnirestException ex) {
            Utils.log(Level.SEVERE, "Connection error while downloading offline license.");
            return new RestResponse().putError("Connection error", "Connection error while downloading offline license", "CUSTOM_CONNECTION_ERROR");
        } catch (NoMachineIdException ex) {
            return lastResponse;
        } catch (NoAuthKeyException ex) {
            return new RestResponse();
        }
        // The certificate is only held in memory here; saveOfflineLicense writes it to
        // preferences.
        offlineLicenseFileData = res.getBody().getData().getAttributes().getCertificate();
        return res.getBody();
    }

    private void saveOfflineLicense() {
        String licenseData = offlineLicenseFileData;
        // With no text in memory, the stored chunks are rewritten, so a call after
        // deleteOfflineLicense restores nothing.
        if (licenseData == null || licenseData.isEmpty()) {
            licenseData = readOfflineLicense();
        }
        // Old chunks are removed first so that a shorter licence leaves no stale trailing chunk
        // for readOfflineLicense to append.
        deleteOfflineLicense();
        offlineLicenseFileData = licenseData;
        if (licenseData == null) {
            return;
        }
        int size = licenseData.length();
        try {
            // Text over Preferences.MAX_VALUE_LENGTH (8,192) is split into numbered chunks; 20,000
            // characters become .1 and .2 of 8,192 each and .3 of 3,616.
            if (size > Preferences.MAX_VALUE_LENGTH) {
                int count = 1;
                int idx = 0;
                while (idx < size) {
                    if (size - idx > Preferences.MAX_VALUE_LENGTH) {
                        preferences.put(OFFLINE_LICENSE_NBPREF_KEY + "." + count, licenseData.substring(idx, idx + Preferences.MAX_VALUE_LENGTH));
                        idx += Preferences.MAX_VALUE_LENGTH;
                    } else {
                        preferences.put(OFFLINE_LICENSE_NBPREF_KEY + "." + count, licenseData.substring(idx));
                        idx = size;
                    }
                    count++;
                }
            } else {
                preferences.put(OFFLINE_LICENSE_NBPREF_KEY + ".1", licenseData);
            }
        } catch (IllegalArgumentException ex) {
            Utils.log(Level.SEVERE, "Could not save offline license file", ex);
        }
        try {
            preferences.flush();
        } catch (BackingStoreException ex) {
            Logger.getLogger(ProductLicense.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private String readOfflineLicense() {
        String licenseData = "";
        int count = 1;
        // Chunks are read from .1 upward until the first missing number and joined in order; with
        // none stored the result is the empty string.
        while (preferences.get(OFFLINE_LICENSE_NBPREF_KEY + "." + count, null) != null) {
            licenseData += preferences.get(OFFLINE_LICENSE_NBPREF_KEY + "." + count, null);
            count++;
        }
        return licenseData;
    }

    private void deleteOfflineLicense() {
        offlineLicenseFileData = null;
        // Removes chunks .1 to .80, and also drops the in-memory text and the decrypted cache.
        for (int i = 1; i < 81; i++) {
            preferences.remove(OFFLINE_LICENSE_NBPREF_KEY + "." + i);
        }
        offlineLicenseCache = new OfflineLicenseCache(null, null, null, null);
    }

    private void resetLicenseData() {
        licenseId = null;
        groupId = null;
        offlineLicenseFileData = null;
        entitlements = null;
        licenseGroupMetadata = null;
        expirationDate = null;
        licenseStatus = null;
        licenseMetadata = new HashMap<>();
        token = null;
        offlineLicenseCache = new OfflineLicenseCache(null, null, null, null);
        // Resetting to true means a licence set by text must set canGoOnline to false again after
        // this call.
        canGoOnline = true;
    }

    private String getAuthData() throws NoAuthKeyException {
        // A token wins over the licence key; an exception is thrown only when both are null.
        String prefix = "License " + licenseKey;
        if (token != null) {
            prefix = "Bearer " + token;
        }
        if (licenseKey == null && token == null) {
            throw new NoAuthKeyException("Missing authentication key");
        }
        return prefix;
    }
    /**
     * Instance flag that limits the successful offline renewal to once per instance.
     */
    boolean successfullyUpdatedOfflineLicense = false;

    protected void tryUpdatingOfflineLicenseOnce() {
        // Renewal is tried only in offline mode and only when Utils.readLicenseDataFromMachineFile
        // returns false.
        if (isOfflineMode() && !Utils.readLicenseDataFromMachineFile(this)) {
            if (!successfullyUpdatedOfflineLicense) {
                var oldLastResponse = lastResponse;
                var downloadResponse = downloadOfflineLicense();
                if (downloadResponse.getErrors().stream().filter(e -> "CUSTOM_CONNECTION_ERROR".equals(e.getCode())).findAny().isPresent()) {
                    // Maybe a transient connection error, asume that will work next time
                } else if (downloadResponse.getErrors().isEmpty()) {
                    // Only execute this code once per application run
                    successfullyUpdatedOfflineLicense = true;
                    saveLicense();
                } else {
                    // The offline license could not be renewed, fall back to online mode
                    goOnline();
                }
                // The renewal outcome is not left in lastResponse; the earlier response is put
                // back.
                lastResponse = oldLastResponse;
            }
        }
    }

    private boolean validateOfflineLicense() {
        boolean valid = validateOfflineLicensePrivate();
        validLicense = valid;
        if (!valid) {
            // An invalid offline licence clears the status and entitlements, so
            // getValidationStatus shows "Invalid".
            licenseStatus = null;
            entitlements = null;
        }
        return valid;
    }

    private boolean validateOfflineLicensePrivate() {
        lastResponse = new RestResponse();
        // Entitlements are rebuilt from the payload on every run, even when the cached payload is
        // used.
        entitlements = new ArrayList<>();

        String encodedPayload;
        String algorithm;
        String encryptedData = null;
        String encodedSignature;
        byte[] signatureBytes;
        List<String> machineIdList;

        String licenseFileData = readOfflineLicense();

        if (licenseFileData == null || licenseFileData.isEmpty()) {
            return false;
        }

        boolean ok;
        var cachedLicense = offlineLicenseCache.getOfflineCachedLicense(getLicenseKey(), validatingMachineUUID, licenseFileData);
        if (cachedLicense == null) {
            // Removes the BEGIN/END MACHINE FILE lines and every newline, leaving one Base64
            // string.
            String legacyLicenseRegex = "^-+BEGIN MACHINE FILE-+\\n*|\\n|-+END MACHINE FILE-+\\n*$";
            encodedPayload = licenseFileData.replaceAll(legacyLicenseRegex, "");
            byte[] payloadBytes;
            try {
                payloadBytes = Base64.getDecoder().decode(encodedPayload);
            } catch (IllegalArgumentException e) {
                Utils.log(Level.INFO, "Failed to parse license file!", e);
                return false;
            }
            String payload = new String(payloadBytes);
            try {
                JSONObject attrs = new JSONObject(payload);
                // The decoded JSON must hold string fields enc, sig and alg; a missing field fails
                // the parse and the method returns false.
                encryptedData = (String) attrs.get("enc");
                encodedSignature = (String) attrs.get("sig");
                algorithm = (String) attrs.get("alg");
            } catch (JSONException e) {
                Utils.log(Level.INFO, "Failed to parse license file!", e);
                return false;
            }

            if (algorithm.equals("aes-256-gcm+ed25519") == false) {
                Utils.log(Level.SEVERE, "Unsupported cypher algorithm: {0}", algorithm);
                return false;
            }

            signatureBytes = Base64.getDecoder().decode(encodedSignature);

            // The Ed25519 signature covers "machine/" followed by the encrypted text, checked with
            // the hex-decoded publicKey.
            String signingData = String.format("machine/%s", encryptedData);
            byte[] signingDataBytes = signingData.getBytes();

            byte[] accountId = Hex.decode(publicKey);
            Ed25519PublicKeyParameters verifierParams = new Ed25519PublicKeyParameters(accountId, 0);
            Ed25519Signer verifier = new Ed25519Signer();
            verifier.init(false, verifierParams);
            verifier.update(signingDataBytes, 0, signingDataBytes.length);

            ok = verifier.verifySignature(signatureBytes);
        } else {
            // The cached license was already verified and decrypted
            ok = true;
        }

        if (!ok) {
            Utils.log(Level.WARNING, "License file signature is invalid!");
            return false;
        }
        Utils.log(Level.INFO, "License file signature is valid!");

        // Now decrypt the license
        String plaintext = "";
        try {
            machineIdList = getMachineIds();
        } catch (NoMachineIdException ex) {
            return false;
        }
        RestOfflineLicense.Payload offlineLicense;
        if (cachedLicense == null) {
            // Each machine id is tried as part of the decryption key until one works, and that id
            // becomes the validating machine.
            for (String machineId : machineIdList) {
                try {
                    plaintext = Utils.decryptOfflineLicense(licenseKey, machineId, encryptedData);
                    validatingMachineUUID = machineId;
                    break;

                } catch (IllegalArgumentException | IllegalStateException | DataLengthException | InvalidCipherTextException | NoSuchAlgorithmException e) {
                    Utils.log(Level.WARNING, "Trial to decrypt license failed for the machine Id: " + machineId + "\n" + e.getMessage());
                }

            }

            if (plaintext.isEmpty()) {
                Utils.log(Level.WARNING, "Failed to decrypt license file.");
                return false;
            } else {
                Utils.log(Level.INFO, "License file was successfully decrypted!");
            }
            offlineLicense = new Gson().fromJson(plaintext, RestOfflineLicense.Payload.class);
            // The decrypted payload is cached with the key, machine id and file text it came from,
            // for the next run.
            offlineLicenseCache = new OfflineLicenseCache(getLicenseKey(), validatingMachineUUID, licenseFileData, offlineLicense);
        } else {
            offlineLicense = cachedLicense;
        }

        offlineLicense.getIncluded().stream()
                .filter(i -> i.getType().equalsIgnoreCase("entitlements"))
                .forEach(e -> entitlements.add(e.getAttributes().getName()));
        // The first included group supplies the group metadata and name, replacing any fetched
        // online.
        var offlineGroupInfo = offlineLicense.getIncluded().stream().filter(i -> i.getType().equalsIgnoreCase("groups")).findFirst();
        if (offlineGroupInfo.isPresent()) {
            licenseGroupMetadata = offlineGroupInfo.get().getAttributes().getMetadata();
            groupName = offlineGroupInfo.get().getAttributes().getName();
        }
        var offlineLicenseAttributes = offlineLicense.getIncluded().stream()
                .filter(i -> i.getType().equalsIgnoreCase("licenses")).findFirst();
        String offlineLicenseExpirationDate = null;
        if (offlineLicenseAttributes.isPresent()) {
            offlineLicenseExpirationDate = offlineLicenseAttributes.get().getAttributes().getExpiry();
            licenseId = offlineLicenseAttributes.get().getId();
            licenseMetadata = offlineLicenseAttributes.get().getAttributes().getMetadata();
            licenseStatus = Utils.toProperCase(offlineLicenseAttributes.get().getAttributes().getStatus());
            licenseName = offlineLicenseAttributes.get().getAttributes().getName();
        }
        String offlineLicenseTimeToLive = offlineLicense.getMeta().getExpiry();
        boolean productMatches = productId.equals(offlineLicense.getData().getRelationships().getProduct().getData().getId());
        if (!productMatches) {
            lastResponse = new RestResponse().putError("Product missmatch", "The license is linked to another product", "CUSTOM_PRODUCT_MISSMATCH");
        }
        // The file must be within its TTL, the licence within the expiry overage with the machine
        // present, Utils.getSecondsTill of the issue time below 900, and the product must match.
        boolean isValid = (offlineLicenseTimeToLive == null || Utils.getSecondsTill(offlineLicenseTimeToLive) > 0)
                && isValid(offlineLicenseExpirationDate)
                && Utils.getSecondsTill(offlineLicense.getMeta().getIssued()) < 15 * 60
                && productMatches;

        // The sooner of the check-out TTL and the licence expiry becomes the shared expiration
        // date.
        if (offlineLicenseTimeToLive != null && Utils.getSecondsTill(offlineLicenseTimeToLive) < Utils.getSecondsTill(offlineLicenseExpirationDate)) {
            expirationDate = offlineLicense.getMeta().getExpiryOrDefault(expirationDate);
        } else {
            expirationDate = offlineLicenseExpirationDate;
        }
        return isValid;
    }

    protected long getSecondsTillNextHeartBeat() {
        if (isOfflineMode()) {
            // Offline there is no server heartbeat, so a fixed 600 seconds is returned.
            return 10 * 60;
        }
        return Utils.getSecondsTill(getNextHeartBeat());
    }

    private int getLicenseActivationDaysRemaining() {
        double secondsRemaining = Utils.getSecondsTill(expirationDate);
        // ceil of seconds over 86,400; 90,000 seconds gives 2 days, and a date one hour past gives
        // 0.
        return (int) Math.ceil(secondsRemaining / (24 * 60 * 60));
    }

    protected int getLicenseSupportDaysRemaining() {
        String supportExpiry = this.getCustomFeature(SUPPORT_DATE_METADATA_KEY);
        double secondsRemaining = Utils.getSecondsTill(supportExpiry);
        return (int) Math.ceil(secondsRemaining / (24 * 60 * 60));
    }

    protected void setLicenseText(String licenseData, boolean useDongle) {
        // Replacing the licence text is refused while other processes are alive, with the reason
        // stored in lastResponse.
        if (this.fetchOtherActiveProcessesCount() > 0) {
            lastResponse = new RestResponse().putError("Multiple active processes", "Only one process should be active while changing the license, please close other processes.");
            return;
        }
        deactivateMachine();

        setLicenseTextNoRequests(licenseData, useDongle);
    }

    protected void setLicenseTextNoRequests(String licenseData, boolean useDongle) {
        resetLicenseData();
        offlineLicenseFileData = licenseData;
        // A licence set by text stays offline and is marked as unable to go online, then is
        // written as chunks at once.
        canGoOnline = false;
        this.useDongle = useDongle;
        saveOfflineLicense();
    }

    protected String getLicenseText() {
        return offlineLicenseFileData;
    }

    protected String getLicenseTextExpireDate() {
        if (expirationDate != null && checkValidatingMachine()) {
            // Only the T between date and time is replaced; the date is shown only while the
            // validating machine is present.
            return expirationDate.replace("T", " ");
        }
        return "";
    }

    protected String getLicenseSupportExpireDate() {
        var supportExpiry = this.getCustomFeature(SUPPORT_DATE_METADATA_KEY);
        if (supportExpiry != null && checkValidatingMachine()) {
            return supportExpiry.replace("T", " ");
        }
        return "";
    }

    protected int getLicenseTextExpireDaysRemaining() {
        return getLicenseActivationDaysRemaining();
    }

    public boolean hasEntitlement(String entitlement) {
        fetchEntitlementsAndFeatures();
        if (entitlement != null && entitlements != null) {
            // Names match case-insensitively; a null name or unloaded list gives false.
            return entitlements.stream().filter(e -> entitlement.equalsIgnoreCase(e)).findAny().isPresent();
        }
        return false;
    }

    public boolean hasCustomFeature(String key) {
        return this.hasEntitlement(key);
    }

    private Map<String, String> getLicenseMetadata() {
        fetchEntitlementsAndFeatures();
        HashMap<String, String> metadata = new HashMap<>();
        if (licenseGroupMetadata != null) {
            // Group entries go in first and licence entries second, so a licence value overrides a
            // group value with the same lowercased key.
            licenseGroupMetadata.entrySet().forEach(e -> metadata.put(e.getKey().toLowerCase(), e.getValue()));
        }
        if (this.licenseMetadata != null) {
            this.licenseMetadata.entrySet().forEach(e -> {
                metadata.put(e.getKey().toLowerCase(), e.getValue());
            });
        }
        return metadata;
    }

    public boolean hasUpdateSupport() {
        String supportExpiry = this.getCustomFeature(SUPPORT_DATE_METADATA_KEY);
        if (supportExpiry != null) {
            // No support date means update support; otherwise the date must not be in the past.
            return Utils.getEpochSecond(supportExpiry) >= Instant.now().getEpochSecond();
        }
        return true;
    }

    private boolean isLicenseValidForVersion() {
        String supportExpiry = this.getCustomFeature(SUPPORT_DATE_METADATA_KEY);
        if (supportExpiry != null) {
            // The support date must not be before releaseDate; with no support date every version
            // is allowed.
            return Utils.getEpochSecond(supportExpiry) >= Utils.getEpochSecond(this.releaseDate);
        }
        return true;
    }

    private Map<String, String> getLicenseVariables() {
        Map<String, String> variables = new HashMap<>();
        for (var e : this.getLicenseMetadata().entrySet()) {
            if (!e.getKey().toLowerCase().startsWith(LICENSE_METADATA_VARIABLE_PREFIX)) {
                continue;
            }
            // Keys are already lowercased, so "tlvarColor" in metadata gives the variable "color",
            // which getCustomVariable finds by its lowercased name.
            variables.put(e.getKey().substring(LICENSE_METADATA_VARIABLE_PREFIX.length(), e.getKey().length()), e.getValue());
        }
        return variables;
    }

    public String getCustomVariable(String variable) {
        fetchEntitlementsAndFeatures();
        return getLicenseVariables().get(variable.toLowerCase());
    }

    private String getCustomFeature(String feature) {
        fetchEntitlementsAndFeatures();
        return getLicenseMetadata().get(feature.toLowerCase());
    }

    private void fetchEntitlementsAndFeatures() {
        // Data is refetched when entitlements and licence id are both unknown, or group metadata
        // and group id are both unknown.
        if ((this.entitlements == null && this.licenseId == null)
                || (this.licenseGroupMetadata == null && this.groupId == null)) {
            if (isOfflineMode()) {
                // Offline, the file holds entitlements and group data, so no entitlement or group
                // request follows.
                this.validateOfflineLicense();
                return;
            } else {
                this.validateLicenseKeyRequest();
            }
        }
        if (this.entitlements == null) {
            this.entitlements = new ArrayList<>();
            var entResponse = this.sendEntitlementsRequest();
            entResponse.getEntitlements()
                    .stream()
                    .filter(e -> e.getType().equalsIgnoreCase("entitlements"))
                    .forEach(e -> this.entitlements.add(e.getAttributes().getName()));
        }
        if (this.licenseGroupMetadata == null) {
            // With a null groupId this still runs, and an empty response leaves the metadata as
            // whatever getData returns.
            var req = this.sendGroupInfoRequest(this.groupId);
            this.licenseGroupMetadata = req.getData().getAttributes().getMetadata();
            this.groupName = req.getData().getAttributes().getName();
        }
    }

    /**
     * Each call adds one to the server-side usage counter; offline, nothing is sent.
     */
    public RestResponse updateLicenseUseInfo() {
        if (isOfflineMode()) {
            return new RestResponse();
        }
        return this.updateLicenseUseRequest();
    }

    private RestResponse updateLicenseUseRequest() {
        HttpResponse<RestResponse> res;

        final var body = new RestRequestBody.IncrementLicenseUsage()
                .withMeta(new RestRequestBody.IncrementLicenseUsageMeta()
                        .withIncrement(1));

        try {
            res = Unirest.post(apiURL + "/v1/accounts/{ACCOUNT}/licenses/{LICENSEID}/actions/increment-usage")
                    .routeParam("ACCOUNT", this.account)
                    .routeParam("LICENSEID", this.licenseId)
                    .header("Authorization", getAuthData())
                    .header("Content-Type", "application/vnd.api+json")
                    .header("Accept", "application/vnd.api+json")
                    .body(body)
                    .asObject(RestResponse.class);
        } catch (UnirestException ex) {
            Utils.log(Level.INFO, "Connection error while updating license uses.");
            return new RestResponse();
        } catch (NoAuthKeyException ex) {
            return new RestResponse();
        }
        return res.getBody();
    }

    private String getFirstMachineId() throws NoMachineIdException {
        return getMachineIds().get(0);
    }

    private List<String> getMachineIds() throws NoMachineIdException {
        try {
            return Utils.getMachineIds(useDongle);
        } catch (NoMachineIdException ex) {
            Utils.log(Level.SEVERE, "Could not determine the {0} ID!", useDongle ? "Donge" : "Machine");
            // The error stored here is the lastResponse returned by callers that catch this
            // exception.
            lastResponse = new RestResponse().putError(useDongle ? "Donge" : "Machine", "Could not determine the " + (useDongle ? "Donge" : "Machine") + " ID!", "CUSTOM_MACHINEID_NOT_FOUND");
            throw ex;
        }
    }

    public boolean isTaskStarted() {
        return this.taskStarted;
    }

    protected void setTaskStarted() {
        this.taskStarted = true;
    }

    /**
     * Starts the timers before any offline renewal, so the renewal's own timer reset replaces
     * these.
     */
    public void startTasks() {
        this.taskStarted = true;

        this.resetHeartBeatTimer();

        this.tryUpdatingOfflineLicenseOnce();
    }
    private boolean taskStopped = false;

    public void stopTasks() {
        // Online only and once per instance: the process is removed, then the machine is
        // deactivated when no other process is alive.
        if (!isOfflineMode() && !taskStopped) {
            this.killProcess();
            this.deactivateMachineSafe();
            taskStopped = true;
        }
    }

    protected boolean getLicenseValidationStatus() {
        if (this.validLicense == null) {
            return false;
        }
        return this.validLicense;
    }

    protected String getValidationStatus() {
        // With a dongle in use, a missing dongle wins over any other status.
        if (useDongle) {
            try {
                getFirstMachineId();
            } catch (NoMachineIdException e) {
                return "Dongle not found";
            }
        }
        // A true validation result overwrites the stored status with "Valid".
        if (getLicenseValidationStatus()) {
            licenseStatus = "Valid";
        }
        if (licenseStatus != null) {
            if (isOfflineMode()) {
                return licenseStatus + " - Offline";
            }
            return licenseStatus;
        } else {
            return "Invalid";
        }
    }

}
