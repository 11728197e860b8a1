package com.cyrilia.keygensh;

import com.google.gson.Gson;

import com.cyrilia.keygensh.RestRequestBody.Origin;

import java.lang.management.ManagementFactory;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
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
     * This is a 31-day grace period in seconds, which isValid(String) applies after the expiry
     * date.
     */
    private static final Long LICENSE_OVERAGE_SECONDS = 86400L * 31;
    
    /**
     * The value is null until the first validation and is then true or false. isLicenseValid
     * chooses the cheap or the full check based on it.
     */
    private Boolean validLicense = null; // tracks the license state between validation test and others
    private static boolean taskStarted = false;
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
     * An all-null cache never matches, so the first offline validation always decrypts the file.
     */
    private OfflineLicenseCache offlineLicenseCache = new OfflineLicenseCache(null, null, null, null);
    private List<String> entitlements = null;
    private static String expirationDate;
    private String validatingMachineUUID = null;
    /**
     * The machine, process, timers and expiration date are static and shared by every instance in
     * the JVM. set() and get() expose one current instance.
     */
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
     * Returns the instance of {@link ProductLicense} associated with the current
     * product.
     * 
     * @return the current {@link ProductLicense} instance
     */
    public static ProductLicense get(){
        return current;
    }
    
    /**
     * sets the ProductLicense instance associated with the current
     * application.
     */
    public void set(){
        current = this;
    }
    
    /**
     * Creates a new instance of the {@link ProductLicense} class.
     *
     * @param preferences the preferences in which the license data is to be persisted.
     * @param publicKey the public key used to verify off-line licenses.
     * @param account the Keygen.sh account identification code.
     * @param apiURL the Keygen.sh API URL.
     * @param productCode the product development code as defined on Keygen.sh.
     * @param productId the product identification code.
     * @param releaseDate the release date of this version, used to validate
     * license SW release dates.
     */
    public ProductLicense(Preferences preferences, String publicKey, String account, String apiURL, String productCode, String productId, Instant releaseDate) {
        // By default the application exits with status 0 when the license stops it.
        this(preferences, publicKey, account, apiURL, productCode, productId, releaseDate, () -> {
            System.exit(0);
        });
    }
    
    /**
     * Creates a new instance of the {@link ProductLicense} class.
     *
     * @param preferences the preferences in which the license data is to be persisted.
     * @param publicKey the public key used to verify off-line licenses.
     * @param account the Keygen.sh account identification code.
     * @param apiURL the Keygen.sh API URL.
     * @param productCode the product development code as defined on Keygen.sh.
     * @param productId the product identification code.
     * @param releaseDate the release date of this version, used to validate
     * license SW release dates.
     * @param applicationKiller the runnable called to stop the application.
     */
    public ProductLicense(Preferences preferences, String publicKey, String account, String apiURL, String productCode, String productId, Instant releaseDate, Runnable applicationKiller) {
        this.preferences = preferences;
        this.account = account;
        this.productId = productId;
        this.publicKey = publicKey;
        this.productCode = productCode;
        this.applicationKiller = applicationKiller;
        this.releaseDate = releaseDate;
        this.apiURL = apiURL;
        loadLicense();
    }

    /**
     * Returns the Group identification for this license.
     * 
     * @return the group identification
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * Retrieves the name of the group associated with this license, this
     * method does block until a response from the server is received.
     * 
     * @return the group name
     */
    public String getGroupName() {
        fetchEntitlementsAndFeatures();
        return groupName;
    }

    /**
     * Returns the cached name of the current license.
     * 
     * @return the cached name of the current license
     */
    public String getLicenseName() {
        return licenseName;
    }

    /**
     * Returns the cached date (formatted) of next heart beat.
     * 
     * @return the cached date (formatted) of next heart beat
     */
    private String getNextHeartBeat() {
        return machine.getNextHeartBeat();
    }

    /**
     * Returns the product identification.
     * 
     * @return the product identification
     */
    public String getProductId() {
        return productId;
    }

    /**
     * Returns the product code associated with the product identification.
     * 
     * @return the product code
     */
    public String getProductCode() {
        return productCode;
    }

    /**
     * Returns the license's identification.
     * 
     * @return the license's identification
     */
    public String getLicenseId() {
        return licenseId;
    }

    /**
     * Returns the license key used during activation.
     * 
     * @return the license key used during activation
     */
    protected String getLicenseKey() {
        return licenseKey;
    }

    /**
     * Returns the preferences in which the license data is saved.
     * 
     * @return the preferences in which the license data is saved
     */
    protected Preferences getPreferences() {
        return preferences;
    }

    /**
     * Sets the current activation key.
     * 
     * @param licenseKey the activation key
     * @param useDongle {@code true} if the dongle is to be used, {@code false} otherwise
     * @return {@link RestResponse} containing the request error (if any).
     */
    protected RestResponse setLicenseKey(String licenseKey, boolean useDongle) {
        // The key is replaced only after the old machine is deactivated. If other processes block
        // the deactivation, the old key stays.
        RestResponse response = deactivateMachineSafe();
        if (response.getErrors().isEmpty()) {
            setLicenseKeyNoRequests(licenseKey, useDongle);
        }
        return response;
    }

    /**
     * Sets the current activation key but does not perform any request.
     * 
     * @param licenseKey the activation key
     * @param useDongle {@code true} if the dongle is to be used, {@code false} otherwise
     */
    protected void setLicenseKeyNoRequests(String licenseKey, boolean useDongle) {
        // clear existing cached license data
        resetLicenseData();
        this.useDongle = useDongle;
        this.licenseKey = licenseKey;
    }
    private transient Runnable applicationKiller;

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
     * Saves the current settings.
     * 
     * @return {@code true} if the settings were saved successfully
     */
    protected final boolean saveLicense() {
        // A null key means the user removed the license. The machine is deactivated and all cached
        // and offline data is erased before the preferences are flushed.
        if (licenseKey != null) {
            preferences.put("license-key", licenseKey);
            saveOfflineLicense();
        } else {
            preferences.remove("license-key");
            deactivateMachine();
            resetLicenseData();
            deleteOfflineLicense(); // delete the cached offline license
        }
        if (token != null) {
            preferences.put("activation-token", token);
        } else {
            preferences.remove("activation-token");
        }
        preferences.putBoolean("custom-hardware-id", useDongle);
        preferences.putBoolean("online-mode-enabled", canGoOnline);
        try {
            preferences.flush();
        } catch (BackingStoreException ex) {
            Logger.getLogger(ProductLicense.class.getName()).log(Level.SEVERE, null, ex);
        }
        // This returns true even when the flush fails, because the failure is only logged.
        return true;
    }

    /**
     * Loads the current settings.
     * 
     * @return {@code true} if the settings were loaded, {@code false} otherwise
     */
    protected final boolean loadLicense() {
        licenseKey = preferences.get("license-key", null);
        useDongle = preferences.getBoolean("custom-hardware-id", false);
        token = preferences.get("activation-token", null);
        canGoOnline = preferences.getBoolean("online-mode-enabled", true);
        // A machine file read here can override the values just loaded from the preferences.
        Utils.readLicenseDataFromMachineFile(this);
        return licenseKey != null;
    }

    /**
     * Validates the user license, if necessary, and if the license 
     * is not valid a license activation panel is displayed to the user.
     * 
     * @return {@code true} if the license is valid, {@code false} otherwise
     */
    public boolean validateInteractively() {
        if (isUserAttentionRequired()) {
            return LicenseInformationGUI.displayAndValidate(null, true, this);
        } else {
            return true;
        }
    }

    /**
     * Returns {@code true} if a license validation is required.
     * 
     * @return {@code true} if a license validation is required
     */
    public boolean isUserAttentionRequired() {
        if (isLicenseValid()){
            // A valid license with fewer than 7 days left also asks for the user's attention, so
            // that renewal can happen before it lapses.
            if ( getLicenseActivationDaysRemaining() < 7 ){
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Activates off-line mode.
     *
     * @return {@code true} if off-line mode was successfully activated,
     * {@code false} otherwise
     */
    protected boolean goOffline() {

        if (!isLicenseValid()) {
            Utils.log(Level.SEVERE, "The license must be activated before going offline!");
            lastResponse = new RestResponse().putError(
                    "No activated license",
                    "The license must be activated before going offline!");
            return false;
        }
        if (isOfflineMode()) {
            Utils.log(Level.WARNING, "Trying to activate offline licensing mode when already in offline mode!");
            return false;
        }

        // Going offline re-registers the machine, which would drop the processes of other running
        // instances, so this is refused while any other live process exists.
        if (fetchOtherActiveProcessesCount() > 0) {
            Utils.log(Level.INFO, "Only one process must be runnig while activating offline mode!");
            lastResponse = new RestResponse().putError("Multiple active processes", "Only one process should be active before going offline, please close other processes.");
            return false;
        }

        // The machine is deactivated and then activated again with the same fingerprint, so the
        // server record is recreated before the check-out. The machine file is downloaded for that
        // fresh registration.
        deactivateMachine();

        // Force the register to be release, the machine id will be unchanged;
        if (activateMachine(Origin.USER).getErrors().isEmpty()) {
            downloadOfflineLicense();
            saveLicense();
            // The download result is not inspected here. Success is judged by whether a machine
            // file was actually stored and then validates.
            return isOfflineMode() && validateLicense();
        }

        return false;
    }

    /**
     * Activates online mode.
     *
     * @return {@code true} if online mode is successfully activated,
     * {@code false} otherwise
     */
    protected boolean goOnline() {
        if (!isOfflineMode()) {
            Utils.log(Level.WARNING, "Trying to activate online licensing mode when the mode is online already!");
            return false;
        }
        // Only a connection failure aborts the switch back online. Any other server error still
        // deletes the offline file.
        if (forceHeartBeat().getErrors().stream().filter(e -> "CUSTOM_CONNECTION_ERROR".equals(e.getCode())).findAny().isPresent()) {
            return false;
        }
        deleteOfflineLicense();
        resetLicenseData();
        resetHeartBeatTimer();
        return true;
    }

    /**
     * Forces a check in machine heart beat in cloud and off-line licensing
     * mode.
     * 
     * @return {@link RestResponse} containing the request error (if any).
     */
    protected RestResponse forceHeartBeat() {
        // This is the order: stop the timer, stash the offline text, remove it so that
        // isOfflineMode() is false and the ping really goes out, then restore the text and restart
        // the timer. If the restore step were skipped, a forced ping would leave offline mode for
        // good.
        destroyHeartBeatTimer();
        String offlineData = readOfflineLicense();
        deleteOfflineLicense();  // otherwise we are in offline license mode for the ping below anyway
        RestResponse r = pingMachineHeartBeat();
        offlineLicenseFileData = offlineData;
        saveOfflineLicense(); // get cached off-line license back
        resetHeartBeatTimer();
        return r;
    }

    /**
     * Returns the response to the last REST request.
     * 
     * @return the response to the last REST request
     */
    protected RestResponse getLastResponse() {
        if (lastResponse == null) {
            return new RestResponse();
        }
        return lastResponse;
    }

    /**
     * Resets the last server response.
     */
    protected void resetLastResponse() {
        lastResponse = null;
    }

    /**
     * Returns {@code true} if the current license is valid, {@code false}
     * otherwise.
     * 
     * @return {@code true} if the current license is valid, {@code false}
     * otherwise.
     */
    public boolean isLicenseValid() {
        // Once validLicense is false, only the cheaper cached check is run. In every other case,
        // including null before the first call and true, a full validateLicense() runs, which may
        // first pass through the cache.
        if (validLicense != null && !validLicense) {
            validLicense = cachedValidation();
        } else {
            validLicense = validateLicense();
        }
        return validLicense;
    }

    /**
     * Validates the current license, using the cached validation when possible.
     * 
     * @return {@code true} if the current license is valid, {@code false}
     * otherwise.
     */
    protected boolean validateLicense() {
        return validateLicense(false);
    }

    protected boolean validateLicense(boolean skipCache) {
        validLicense = validateLicensePrivate(skipCache);
        if (validLicense) {
            if (!isOfflineMode()) {
                if (!spawnProcess()) {
                    return false;
                }
            }
            fetchEntitlementsAndFeatures();
        }
        return validLicense;
    }

    /**
     * Performs a cached validation on the current license.
     * 
     * @return returns {@code true} if the license is valid.
     */
    protected boolean cachedValidation() {
        // In offline mode the "cache" is the local machine file, so a full offline validation runs
        // while skipping the recursive cache lookup. Online, the cache is valid only while the
        // expiry, the machine heart beat and the process heart beat are all still valid.
        if (isOfflineMode()) {
            return validateLicense(true);
        } else {
            boolean valid = isValid(expirationDate) && machine.isHeartBeatValid(this) && process.isHeartBeatValid(this);
            // Only a success is written back. A failure leaves validLicense unchanged, so a
            // previously true state is not cleared here.
            if (valid) {
                validLicense = true;
            }
            return valid;
        }
    }

    private boolean validateLicensePrivate(boolean skipCache) {
        // The version check runs before any cache or network step, so a license whose support
        // ended before this release is rejected even while offline.
        if (!isLicenseValidForVersion()) {
            lastResponse = new RestResponse().putError(
                    "License not valid for current version",
                    "The license is not valid the current software version, please install an older version.",
                    "CUSTOM_SHOW_DIALOG_ERROR");
            licenseStatus = "Invalid for current SW version";
            return false;
        }
        // Callers that already ran the cached check pass skipCache to avoid calling
        // cachedValidation twice. cachedValidation in offline mode calls back here with skipCache
        // set to true.
        if (!skipCache) {
            if (cachedValidation()) {
                return true;
            }
        }
        if (isOfflineMode()) {
            Utils.log(Level.INFO, "Validating offline license...");
            boolean validateOfflineLicense = validateOfflineLicense();
            if (!validateOfflineLicense) {
                Utils.log(Level.INFO, "Offline license not valid!");
            } else {
                resetHeartBeatTimer();
            }
            return validateOfflineLicense;
        }

        // Validate the the current license
        RestResponse response = validateLicenseKeyRequest();

        // A product scope mismatch is final and must not fall through to the machine re-activation
        // path below.
        if (response.getErrors().stream().filter(e -> "PRODUCT_SCOPE_MISMATCH".equals(e.getCode())).findAny().isPresent()) {
            return false;
        }

        if (isValid(response)) { // VALID
            if (response.getData().getAttributes().isRequireHeartbeat()) {
                pingMachineHeartBeat();
            }
            return true;
        }

        // lastResponse was replaced by isValid(response) with the CUSTOM_LICENSE_EXPIRED marker
        // when the server reported EXPIRED beyond the grace period. That case stops here instead
        // of re-activating the machine.
        if (lastResponse.getErrors().stream().filter(e -> "CUSTOM_LICENSE_EXPIRED".equals(e.getCode())).findAny().isPresent()) {
            return false;
        }

        // The given machine never activated. This can happen if we try to spawn a process
        // on a machine which has never activated before using API calls.
        // In this case, try to register it. 
        if (response.getMeta().getCode().matches("NO_MACHINE(S?)|FINGERPRINT_SCOPE_MISMATCH|EXPIRED")) {
            // Deactivate the machine only if no other processes are running
            if (fetchOtherActiveProcessesCount() <= 0) {
                deactivateMachine();
            }
            RestResponse activationResponse = activateMachine(Origin.AUTOMATIC);
            if (activationResponse.getErrors().isEmpty()) {
                // License/machine is OK, ping heart beat
                pingMachineHeartBeat();
                // New validation call to fetch expiry date and metadata
                return isValid(validateLicenseKeyRequest());
            }
            Utils.log(Level.WARNING, "Could not activate the machine.");
            activationResponse.getErrors().forEach(e -> Utils.log(Level.WARNING, e.toString()));
            if (!activationResponse.getErrors().isEmpty()) {
                licenseStatus = Utils.toProperCase(activationResponse.getErrors().get(0).getDetail());
            }
        }

        // The given machine is registered out of this SDK flow, neither heart
        // beat pings have been sent correctly. So, we send one to set up the timers.
        if (response.getMeta().getCode().matches("HEARTBEAT_NOT_STARTED|HEARTBEAT_DEAD")) {
            pingMachineHeartBeat();
            return isValid(validateLicenseKeyRequest());
        }
        return false;
    }

    /**
     * Checks if the passed expiry date, allowing an overage period, is valid
     * and the validating machine belongs to the current machine identifiers.
     * 
     * @param expiry a date in ISO standard format
     * @return {@code true} if the expiry date is valid, {@code false} otherwise
     */
    private boolean isValid(String expiry) {
        // This passes while fewer than 31 days have elapsed since the expiry, because
        // LICENSE_OVERAGE_SECONDS is 86400 * 31 = 2678400. An expiry 30 days in the past still
        // counts as valid; 32 days in the past does not. It also requires the validating machine
        // to be one of this machine's current ids.
        return Utils.getSecondsTill(expiry) > 0 - LICENSE_OVERAGE_SECONDS && checkValidatingMachine();
    }

    /**
     * Checks if the license validation contained in the REST response is valid. 
     * 
     * @param response the server response to verify
     * @return {@code true} if the response contains a valid license
     */
    private boolean isValid(RestResponse response) {

        licenseStatus = "Invalid";

        // A missing machine or fingerprint scope error clears the cached expiry so that
        // cachedValidation cannot pass on stale data. The caller then registers the machine.
        if (response.getMeta().getCode().matches("NO_MACHINE(S?)|FINGERPRINT_SCOPE.*")) {
            expirationDate = null;
            return false; //requires register
        }

        String expiry = response.getData().getAttributes().getExpiry();
        String code = response.getMeta().getCode();
        boolean valid = isValid(expiry) && "EXPIRED".equals(code) || response.getMeta().isValid();

        if (!valid) {
            if ("EXPIRED".equals(code)) {
                licenseStatus = Utils.toProperCase(response.getData().getAttributes().getStatus());
                lastResponse = new RestResponse().putError("Expired", "The license has expired.", "CUSTOM_LICENSE_EXPIRED");
            }
            return false;
        }

        // The product id in the relationship is compared in addition to the error code, so a
        // response that reports no error but names another product is still rejected.
        if (response.getErrors().stream().filter(e -> "PRODUCT_SCOPE_MISMATCH".equals(e.getCode())).findAny().isPresent()
                || !response.getData().getRelationships().getProduct().getData().getId().equals(productId)) {
            lastResponse = new RestResponse().putError("Product missmatch", "The license is linked to another product.", "CUSTOM_PRODUCT_MISSMATCH");
            expirationDate = null;
            return false;
        }

        if (!response.getErrors().isEmpty()) {
            expirationDate = null;
            return false;
        }

        licenseStatus = Utils.toProperCase(response.getData().getAttributes().getStatus());
        return checkValidatingMachine();
    }

    private boolean checkValidatingMachine() {
        try {
            // validatingMachineUUID comes from the server scope or from the id that decrypted the
            // offline file. If the hardware or dongle id changes, this becomes false and every
            // cached and offline path fails.
            if (!getMachineIds().contains(validatingMachineUUID)) {
                return false;
            }
        } catch (NoMachineIdException ex) {
            Utils.log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }

    /**
     * Pings the heart beat for the current process in the cloud to keep it alive.
     * 
     * @return {@link RestResponse} containing the request error (if any).
     */
    protected RestResponse pingProcessHeartBeat() {
        // Offline mode has no cloud process, so an empty response stands for success.
        if (isOfflineMode()) { //heart beats are disabled for offline mode
            return new RestResponse();
        }
        RestResponse response = pingProcessHeartBeatRequest();
        if (response.getErrors().isEmpty()) {
            process.setNextHeartBeat(response.getData().getAttributes().getNextHeartbeat());
        } else {
            process.setNextHeartBeat(null);
        }
        lastResponse = response;
        return response;
    }

    /**
     * Sends a heart beat ping request for the current process to the cloud.
     * 
     * @return {@link RestResponse} containing the request error (if any).
     */
    private RestResponse pingProcessHeartBeatRequest() {
        HttpResponse<RestResponse> httpResponse;
        try {
            httpResponse = Unirest.post(apiURL + "/v1/accounts/{ACCOUNT}/processes/{PROCESS}/actions/ping")
                    .routeParam("ACCOUNT", account)
                    .routeParam("PROCESS", process.getId())
                    .header("Authorization", getAuthData())
                    .header("Accept", "application/vnd.api+json")
                    .asObject(RestResponse.class);
        } catch (UnirestException ex) {
            Utils.log(Level.WARNING, "Connection error while pinging heart beat.");
            return new RestResponse().putError(
                    "Connection error",
                    "Connection error while pinging heart beat.",
                    "CUSTOM_CONNECTION_ERROR");
        } catch (NoAuthKeyException ex) {
            return new RestResponse();
        }
        return httpResponse.getBody();
    }

    /**
     * Pings the heart beat for the machine to keep it alive.
     * 
     * @param resetTimer {@code true} if the heart beat timer is to be reset
     * @return {@link RestResponse} containing the request error (if any).
     */
    protected RestResponse pingMachineHeartBeat(boolean resetTimer) {
        if (isOfflineMode()) { //heart beats are disabled for offline mode
            if (resetTimer) {
                resetHeartBeatTimer();
            }
            return new RestResponse();
        }
        RestResponse response = pingMachineHeartBeatRequest(resetTimer);
        if (response.getErrors().isEmpty()) {
            machine.setNextHeartBeat(response.getData().getAttributes().getNextHeartbeat());
        } else {
            machine.setNextHeartBeat(null);
        }
        lastResponse = response;
        return response;
    }

    private RestResponse pingMachineHeartBeatRequest(boolean resetTimer) {
        HttpResponse<RestResponse> httpResponse;
        try {
            httpResponse = Unirest.post(apiURL + "/v1/accounts/{ACCOUNT}/machines/{MACHINE}/actions/ping-heartbeat")
                    .routeParam("ACCOUNT", account)
                    .routeParam("MACHINE", getFirstMachineId())
                    .header("Authorization", getAuthData())
                    .header("Accept", "application/vnd.api+json")
                    .asObject(RestResponse.class);
        } catch (UnirestException ex) {
            Utils.log(Level.WARNING, "Connection error while pinging heart beat.");
            return new RestResponse().putError(
                    "Connection error",
                    "Connection error while pinging heart beat.",
                    "CUSTOM_CONNECTION_ERROR");
        } catch (NoMachineIdException ex) {
            // Without a machine id, the last response is returned. getMachineIds() has already set
            // it to the CUSTOM_MACHINEID_NOT_FOUND error.
            return lastResponse;
        } catch (NoAuthKeyException ex) {
            return new RestResponse();
        }

        // The timer is reset only after the request has actually been sent. Connection errors skip
        // the reset.
        if (resetTimer) {
            resetHeartBeatTimer();
        }
        return httpResponse.getBody();
    }

    /**
     * Pings the heart beat for the machine to keep it alive.
     * 
     * @return {@link RestResponse} containing the request error (if any).
     */
    protected RestResponse pingMachineHeartBeat() {
        return pingMachineHeartBeat(true);
    }

    /**
     * Resets the heart beat timer.
     */
    private void resetHeartBeatTimer() {
        // Destroying the heart beat timer also destroys the validation timer, and resetting
        // recreates both, so they always run as a pair.
        destroyHeartBeatTimer();
        heartBeatTimer = new HeartBeatTimer(this);
        heartBeatTimer.scheduleTimer();
        resetValidationTimer();
    }

    /**
     * Resets the validation timer.
     */
    private void resetValidationTimer() {
        validationTimer = new CacheValidationTimer(this);
        validationTimer.scheduleTimer();
    }

    /**
     * Destroys the existing heart beat timer.
     */
    private void destroyHeartBeatTimer() {
        // When there is no heart beat timer, the validation timer is left running.
        if (heartBeatTimer == null) {
            return;
        }
        heartBeatTimer.destroyTimer();
        heartBeatTimer = null;
        destroyValidationTimer();
    }

    /**
     * Destroys the validation timer if it currently exists.
     */
    private void destroyValidationTimer() {
        if (validationTimer == null) {
            return;
        }
        validationTimer.destroyTimer();
        validationTimer = null;
    }

    /**
     * Returns {@code true} if the <code>ProductLicense</code> class is set to off-line mode.
     * 
     * @return {@code true} if the <code>ProductLicense</code> class is set to off-line mode
     */
    protected boolean isOfflineMode() {
        // Offline mode is not a stored flag. It is true exactly when at least one offline-license
        // block exists in the preferences, so every delete or save of those blocks switches the
        // mode.
        return !readOfflineLicense().isEmpty();
    }

    /**
     * Sends a REST request to validate the current license.
     * 
     * @return {@link RestResponse} containing the request error (if any).
     */
    private RestResponse validateLicenseKeyRequest() {
        RestResponse response = sendValidateLicenseKeyRequest();
        lastResponse = response;
        // When a response has no expiry, the previous value is kept, so a failed request does not
        // erase the known expiry.
        expirationDate = response.getData().getAttributes().getExpiryOrDefault(expirationDate);
        // The first fingerprint in the server scope becomes the validating machine.
        if (!response.getMeta().getScope().getFingerprints().isEmpty()) {
            validatingMachineUUID = response.getMeta().getScope().getFingerprints().get(0);
        }
        licenseMetadata = response.getData().getAttributes().getMetadataOrDefault(licenseMetadata);
        licenseName = response.getData().getAttributes().getNameOrDefault(licenseName);

        if (isValid(response)) {
            licenseStatus = Utils.toProperCase(response.getData().getAttributes().getStatus());
        } else {
            if (!response.getErrors().isEmpty()) {
                licenseStatus = Utils.toProperCase(response.getErrors().get(0).getDetail());
            }
        }
        licenseId = response.getData().getIdOrDefault(licenseId);
        groupId = response.getData().getRelationships().getGroup().getData().getIdOrDefault(groupId);
        policyId = response.getData().getRelationships().getPolicy().getData().getIdOrDefault(policyId);

        return response;
    }

    private RestResponse sendValidateLicenseKeyRequest() {
        RestValidateKey.Request request;
        try {
            request = new RestValidateKey.Request()
                    .withMeta(new RestValidateKey.RequestMeta()
                            .withKey(licenseKey)
                            .withNonce((int) (Math.random() * 1000000000))
                            .withScope(new RestValidateKey.RequestScope().addFingerprints(getMachineIds())
                                    .withProduct(productId))
                    );
        } catch (NoMachineIdException ex) {
            return lastResponse;
        }
        HttpResponse<RestResponse> httpResponse;
        try {
            httpResponse = Unirest.post(apiURL + "/v1/accounts/{ACCOUNT}/licenses/actions/validate-key")
                    .routeParam("ACCOUNT", account)
                    .header("Authorization", getAuthData())
                    .header("Content-Type", "application/vnd.api+json")
                    .header("Accept", "application/vnd.api+json")
                    .body(request)
                    .asObject(RestResponse.class);
        } catch (UnirestException ex) {
            Utils.log(Level.WARNING, "Connection error while validating the license.");
            return new RestResponse().putError(
                    "Connection error",
                    "Connection error while validating the license",
                    "CUSTOM_CONNECTION_ERROR");
        } catch (NoAuthKeyException ex) {
            return new RestResponse();
        }
        if ("PRODUCT_SCOPE_MISMATCH".equals(httpResponse.getBody().getMeta().getCode())) {
            httpResponse.getBody().putError(httpResponse.getBody().getMeta().getDetail(),
                    httpResponse.getBody().getMeta().getDetail(),
                    httpResponse.getBody().getMeta().getCode());
        }
        return httpResponse.getBody();
    }

    private RestEntitlementsResponse sendEntitlementsRequest() {
        HttpResponse<RestEntitlementsResponse> httpResponse;
        try {
            httpResponse = Unirest.get(apiURL + "/v1/accounts/{ACCOUNT}/licenses/{LICENSEID}/entitlements")
                    .routeParam("ACCOUNT", account)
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
        return httpResponse.getBody();
    }

    private RestResponse sendGroupInfoRequest(String group) {
        HttpResponse<RestResponse> httpResponse;
        try {
            httpResponse = Unirest.get(apiURL + "/v1/accounts/{ACCOUNT}/groups/{GROUP}")
                    .routeParam("ACCOUNT", account)
                    .routeParam("GROUP", group)
                    .header("Authorization", getAuthData())
                    .header("Accept", "application/vnd.api+json")
                    .asObject(RestResponse.class);
        } catch (UnirestException ex) {
            Utils.log(Level.WARNING, "Connection error while fetching group info.");
            return new RestResponse();
        } catch (NoAuthKeyException ex) {
            return new RestResponse();
        }
        return httpResponse.getBody() != null ? httpResponse.getBody() : new RestResponse();
    }

    private RestResponse fetchMachineInfo() {
        RestResponse response = sendMachineInfoRequest();
        machine.setId(response.getData().getId());
        lastResponse = response;
        return response;
    }

    private RestResponse sendMachineInfoRequest() {
        HttpResponse<RestResponse> httpResponse;
        try {
            httpResponse = Unirest.get(apiURL + "/v1/accounts/{ACCOUNT}/machines/{MACHINE}")
                    .routeParam("ACCOUNT", account)
                    .routeParam("MACHINE", validatingMachineUUID)
                    .header("Authorization", getAuthData())
                    .header("Accept", "application/vnd.api+json")
                    .asObject(RestResponse.class);
        } catch (UnirestException ex) {
            Utils.log(Level.WARNING, "Connection error while fetching entitlements.");
            return new RestResponse();
        } catch (NoAuthKeyException ex) {
            return new RestResponse();
        }
        return httpResponse.getBody() != null ? httpResponse.getBody() : new RestResponse();
    }

    /**
     * Activates the current machine to the cloud.
     * 
     * @param origin whether the origin is {@link Origin#AUTOMATIC} or {@link Origin#USER}
     * @return {@link RestResponse} containing the request error (if any).
     */
    private RestResponse activateMachine(Origin origin) {
        RestResponse response = activateMachineRequest(origin);
        if (response.getData().getId() != null) {
            machine.setId(response.getData().getId());
        }
        lastResponse = response;
        return response;
    }

    private RestResponse activateMachineRequest(Origin origin) {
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
                                    .withMetadata("origin", origin.name())
                            )
                            .withRelationships(new RestRequestBody.Relationships()
                                    .withLicense(new RestRequestBody.RelationShip()
                                            .withData(new RestRequestBody.RelationShipData()
                                                    .withType("licenses")
                                                    .withId(licenseId)
                                            )
                                    )
                            )
                    );
        } catch (NoMachineIdException ex) {
            return lastResponse;
        }
        HttpResponse<RestResponse> httpResponse;
        try {
            httpResponse = Unirest.post(apiURL + "/v1/accounts/{ACCOUNT}/machines")
                    .routeParam("ACCOUNT", account)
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
        return httpResponse.getBody();
    }

    private RestResponseDataArray sendProcessInfoRequest() {
        HttpResponse<RestResponseDataArray> httpResponse;
        try {
            httpResponse = Unirest.get(apiURL + "/v1/accounts/{ACCOUNT}/processes?machine={MACHINE}")
                    .routeParam("ACCOUNT", account)
                    .routeParam("MACHINE", resolveKeygenMachineId())
                    .header("Authorization", getAuthData())
                    .header("Accept", "application/vnd.api+json")
                    .asObject(RestResponseDataArray.class);
        } catch (UnirestException ex) {
            Utils.log(Level.WARNING, "Connection error while fetching entitlements.");
            return new RestResponseDataArray();
        } catch (NoAuthKeyException ex) {
            return new RestResponseDataArray();
        }
        return httpResponse.getBody();
    }

    /**
     * Deactivates the current machine.
     * 
     * @return {@link RestResponse} containing the request error (if any).
     */
    private RestResponse deactivateMachineSafe() {
        // Deactivation is refused only when other processes are alive and the license is valid.
        // With an invalid license, the machine is deactivated anyway.
        if (fetchOtherActiveProcessesCount() > 0 && isLicenseValid()) {
            return new RestResponse().putError("Machine deactivation", "Operation aborted because other processes are running, please stop other processes before continuing.");
        }
        deactivateMachine();
        return new RestResponse();
    }

    private int fetchOtherActiveProcessesCount() {
        // This counts live processes on this machine, excluding the process of this instance. A
        // connection error yields an empty list, and therefore 0.
        return (int) sendProcessInfoRequest().getData().stream()
                .filter(m -> "processes".equals(m.getType()))
                .filter(m -> "ALIVE".equals(m.getAttributes().getStatus()))
                .filter(m -> !m.getId().equals(process.getId()))
                .count();
    }

    /**
     * Deactivates the current machine.
     * 
     * @return {@link RestResponse} containing the request error (if any).
     */
    private RestResponse deactivateMachine() {
        RestResponse response = deactivateMachineRequest();
        // A null response is treated as success, so the local machine and process state is reset.
        if (response == null || response.getErrors().isEmpty()) {
            machine.reset();
            process.reset();
        }
        if (response == null) {
            response = new RestResponse();
        }
        lastResponse = response;
        return response;
    }

    private RestResponse deactivateMachineRequest() {
        RestResponse response = new RestResponse();
        // The offline file is deleted before the request is sent. Deactivation therefore leaves
        // offline mode even if the network call fails.
        deleteOfflineLicense();
        try {
            response = Unirest.delete(apiURL + "/v1/accounts/{ACCOUNT}/machines/{MACHINE}")
                    .routeParam("ACCOUNT", account)
                    .routeParam("MACHINE", getFirstMachineId())
                    .header("Authorization", getAuthData())
                    .header("Accept", "application/vnd.api+json")
                    .asObject(RestResponse.class)
                    .getBody();
        } catch (UnirestException ex) {
            Utils.log(Level.SEVERE, "Connection error while deactivating the machine.");
        } catch (NoMachineIdException ex) {
            return lastResponse;
        } catch (NoAuthKeyException ex) {
            return new RestResponse();
        }
        return response;
    }

    private RestResponse killProcess() {
        RestResponse response = killProcessRequest();
        lastResponse = response;
        return response;
    }

    private RestResponse killProcessRequest() {
        HttpResponse<RestResponse> httpResponse;
        try {
            httpResponse = Unirest.delete(apiURL + "/v1/accounts/{ACCOUNT}/processes/{PROCESS}")
                    .routeParam("ACCOUNT", account)
                    .routeParam("PROCESS", process.getId())
                    .header("Authorization", getAuthData())
                    .header("Content-Type", "application/vnd.api+json")
                    .header("Accept", "application/vnd.api+json")
                    .asObject(RestResponse.class);
        } catch (UnirestException ex) {
            Utils.log(Level.SEVERE, "Connection error while killing the process.");
            return new RestResponse().putError(
                    "Connection error",
                    "Connection error while killing a process",
                    "CUSTOM_CONNECTION_ERROR");
        } catch (NoAuthKeyException ex) {
            return new RestResponse();
        }
        return httpResponse.getBody();
    }

    /**
     * The server machine id is looked up by fingerprint only when it is not already known.
     */
    private String resolveKeygenMachineId() {
        if (machine.getId() == null) {
            fetchMachineInfo();
        }
        return machine.getId();
    }

    /**
     * Spawns a new process on the cloud associated to the current license and
     * machine.
     * 
     * @return {@code true} if a valid process is available, {@code false} otherwise
     */
    private boolean spawnProcess() {
        // An existing process with a live heart beat is reused, so repeated validations do not
        // spawn new cloud processes.
        if (process.isHeartBeatValid(this)) {
            return true;
        }
        RestResponse response = spawnProcessRequest();
        if (response.getErrors().isEmpty()) {
            // The static process is replaced, so every ProductLicense in this JVM shares the new
            // process.
            process = new KeygenProcess(response);
            return true;
        }
        lastResponse = response;
        return false;
    }

    private RestResponse spawnProcessRequest() {
        RestRequestBody.ActivateMachineRequest request = new RestRequestBody.ActivateMachineRequest()
                .withData(new RestRequestBody.ActivateMachineRequestData()
                        .withType("processes")
                        .withAttributes(new RestRequestBody.RequestAttributes()
                                .withPid(ManagementFactory.getRuntimeMXBean().getName())
                                .withMetadata("groupId", groupId != null ? groupId : null)
                                .withMetadata("groupName", groupName != null ? groupName : null)
                                .withMetadata("policyId", policyId != null ? policyId : null)
                        )
                        .withRelationships(new RestRequestBody.Relationships()
                                .withMachine(new RestRequestBody.RelationShip()
                                        .withData(new RestRequestBody.RelationShipData()
                                                .withType("machines")
                                                .withId(resolveKeygenMachineId())
                                        )
                                )
                        )
                );
        HttpResponse<RestResponse> httpResponse;
        try {
            httpResponse = Unirest.post(apiURL + "/v1/accounts/{ACCOUNT}/processes")
                    .routeParam("ACCOUNT", account)
                    .header("Authorization", getAuthData())
                    .header("Content-Type", "application/vnd.api+json")
                    .header("Accept", "application/vnd.api+json")
                    .body(request)
                    .asObject(RestResponse.class);
        } catch (UnirestException ex) {
            Utils.log(Level.SEVERE, "Connection error while spawning a process.");
            return new RestResponse().putError(
                    "Connection error",
                    "Connection error while spawning a process",
                    "CUSTOM_CONNECTION_ERROR");
        } catch (NoAuthKeyException ex) {
            return new RestResponse();
        }
        return httpResponse.getBody();
    }

    /**
     * Downloads the license, if necessary, for off-line mode using a timeout of one year (31556952 seconds).
     * 
     * @return {@link RestResponse} containing the request error (if any).
     */
    private RestResponse downloadOfflineLicense() {
        // The time to live is one year in seconds, 365.2425 * 86400.
        return downloadOfflineLicense(31556952L);
    }

    /**
     * Downloads the license, if necessary, for off-line mode by specifying the
     * timeout in seconds.
     * 
     * @param ttl the timeout in seconds
     * @return {@link RestResponse} containing the request error (if any).
     */
    private RestResponse downloadOfflineLicense(Long ttl) {
        RestResponse response;
        if (ttl == null) {
            response = new RestResponse().putError(
                    "Duration not specified",
                    "Offline check-out duration was not specified");
        } else {
            response = downloadOfflineLicenseRequest(ttl);
        }
        lastResponse = response;
        return response;
    }

    private RestResponse downloadOfflineLicenseRequest(Long ttl) {
        HttpResponse<RestResponse> httpResponse;
        try {
            httpResponse = Unirest.post(apiURL + "/v1/accounts/{ACCOUNT}/machines/{MACHINE}/actions/check-out?encrypt=1&ttl={TTL}&include=group,license.entitlements")
                    .routeParam("ACCOUNT", account)
                    .routeParam("MACHINE", getFirstMachineId())
                    .routeParam("TTL", ttl.toString())
                    .header("Authorization", getAuthData())
                    .header("Accept", "application/vnd.api+json")
                    .asObject(RestResponse.class);
            if (!httpResponse.getBody().getErrors().isEmpty()) {
                Utils.log(Level.WARNING, "The following errors occured while downloading the license:");
                httpResponse.getBody().getErrors().forEach(e -> Utils.log(Level.WARNING, e.toString()));
                // NOT_FOUND on check-out means the machine registration is gone. The local file is
                // removed, which puts the product in online mode, and the activation dialog is
                // shown again.
                if (httpResponse.getBody().getErrors().stream().filter(e -> "NOT_FOUND".equals(e.getCode())).findAny().isPresent()) {
                    deleteOfflineLicense();
                    JOptionPane.showMessageDialog(LicenseInformationGUI.get(), "Online licensing mode was activated, you can go offline again by clicking the \"Go offline\" button.", "Online mode activated", JOptionPane.INFORMATION_MESSAGE);
                    LicenseInformationGUI.displayAndValidate(null, true, this);
                }
                return httpResponse.getBody();
            }
        } catch (UnirestException ex) {
            Utils.log(Level.SEVERE, "Connection error while downloading offline license.");
            return new RestResponse().putError(
                    "Connection error",
                    "Connection error while downloading offline license",
                    "CUSTOM_CONNECTION_ERROR");
        } catch (NoMachineIdException ex) {
            return lastResponse;
        } catch (NoAuthKeyException ex) {
            return new RestResponse();
        }
        // The certificate text is only held in memory here. saveLicense() or saveOfflineLicense()
        // must run afterwards to persist it.
        offlineLicenseFileData = httpResponse.getBody().getData().getAttributes().getCertificate();
        return httpResponse.getBody();
    }

    /**
     * Persists the off-line license in order to check its validity during
     * local off-line verifications.
     */
    private void saveOfflineLicense() {
        String licenseTextToSave = offlineLicenseFileData;

        // Avoid overwriting an existent license when the current one is invalid/null
        if (licenseTextToSave == null || licenseTextToSave.isEmpty()) {
            licenseTextToSave = readOfflineLicense();
        }

        // Clear the previously stored blocks
        deleteOfflineLicense();

        // deleteOfflineLicense() nulled the field and the cache, so the field is set again from
        // the saved local copy.
        offlineLicenseFileData = licenseTextToSave;
        if (offlineLicenseFileData == null) {
            return; // Avoid throwing a NullPointerException on the next line
        }
        // Prevent storing blocks greater than 8192 chars to avoid a java.lang.IllegalArgumentException
        int textLength = offlineLicenseFileData.length();
        // Preferences rejects values longer than Preferences.MAX_VALUE_LENGTH (8192) with
        // IllegalArgumentException, so the text is split into numbered keys starting at ".1". For
        // example, 20000 characters become blocks .1 and .2 of 8192 each and block .3 of 3616.
        final int maxBlockLength = 8192; // Maximum value length allowed by the preferences
        
        try {
            if (textLength > maxBlockLength) {
                int i = 1;
                int beginIndex = 0;
                while (beginIndex < textLength) {
                    if (textLength - beginIndex > maxBlockLength) {
                        preferences.put(OFFLINE_LICENSE_NBPREF_KEY + "." + i++, offlineLicenseFileData.substring(beginIndex, beginIndex += maxBlockLength));
                    } else {
                        preferences.put(OFFLINE_LICENSE_NBPREF_KEY + "." + i++, offlineLicenseFileData.substring(beginIndex));
                        beginIndex = textLength;
                    }
                }
            } else {
                preferences.put(OFFLINE_LICENSE_NBPREF_KEY + ".1", offlineLicenseFileData);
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
        String offlineLicenseText = "";
        String licenseTextPart;
        int i = 1; // Start from 1
        // Reading stops at the first missing index, so the blocks must be contiguous from 1. An
        // empty result means no offline license, and isOfflineMode() relies on that.
        while ((licenseTextPart = preferences.get(OFFLINE_LICENSE_NBPREF_KEY + "." + i++, null)) != null) {
            offlineLicenseText += licenseTextPart;
        }
        return offlineLicenseText;
    }

    private void deleteOfflineLicense() {
        offlineLicenseFileData = null;
        int i = 1; // Start from 1
        // Remove a fixed range of blocks
        while (i < 81) {
            preferences.remove(OFFLINE_LICENSE_NBPREF_KEY + "." + i++);
        }
        // The decrypted-payload cache is tied to the stored text, so it is dropped together with
        // the text.
        offlineLicenseCache = new OfflineLicenseCache(null, null, null, null);
    }

    /**
     * Clears the cached license data.
     */
    private void resetLicenseData() {
        licenseId = groupId = null;
        offlineLicenseFileData = null;
        entitlements = null;
        licenseGroupMetadata = null;
        expirationDate = null;
        licenseStatus = null;
        licenseMetadata = new HashMap<>();
        token = null;
        offlineLicenseCache = new OfflineLicenseCache(null, null, null, null);
        canGoOnline = true;
    }

    /**
     * A stored activation token takes precedence over the license key. If neither is present,
     * every request helper returns an empty response without contacting the server.
     */
    private String getAuthData() throws NoAuthKeyException {
        String authData = "License " + licenseKey;
        if (token != null) {
            authData = "Bearer " + token;
        }
        if (licenseKey == null && token == null) {
            throw new NoAuthKeyException("Missing authentication key");
        }
        return authData;
    }
    boolean successfullyUpdatedOfflineLicense = false;

    /**
     * This runs at most one successful refresh per instance. A connection error leaves the flag
     * unset, so a later call retries. Any server error instead drops back to online mode.
     */
    protected void tryUpdatingOfflineLicenseOnce() {
        if (!isOfflineMode()) {
            return;
        }
        // We've manually updated the existing machine file
        if (Utils.readLicenseDataFromMachineFile(this)) {
            return;
        }

        if (successfullyUpdatedOfflineLicense) {
            return;
        }
        // lastResponse is restored afterwards so that this background refresh does not overwrite
        // the message shown to the user.
        RestResponse previousResponse = lastResponse;
        RestResponse downloadResponse = downloadOfflineLicense();
        if (!downloadResponse.getErrors().stream().filter(e -> "CUSTOM_CONNECTION_ERROR".equals(e.getCode())).findAny().isPresent()) {
            if (downloadResponse.getErrors().isEmpty()) {
                successfullyUpdatedOfflineLicense = true;
                saveLicense();
            } else {
                goOnline();
            }
        }
        // Restore the previous response
        lastResponse = previousResponse;
    }

    /**
     * Validates the current off-line license and loads any necessary related
     * data.
     *
     * @return {@code true} if the off-line license is valid, {@code false}
     * otherwise
     */
    private boolean validateOfflineLicense() {
        boolean validateOfflineLicensePrivate = validateOfflineLicensePrivate();
        validLicense = validateOfflineLicensePrivate;
        if (!validateOfflineLicensePrivate) {
            licenseStatus = null;
            entitlements = null;
        }
        return validateOfflineLicensePrivate;
    }

    private boolean validateOfflineLicensePrivate() {
        lastResponse = new RestResponse();
        // The entitlements are rebuilt from scratch on every call, so entitlements removed from a
        // new file do not linger.
        entitlements = new ArrayList<>();

        String licenseText = readOfflineLicense();
        if (licenseText == null || licenseText.isEmpty()) {
            return false;
        }

        String encryptedData = null;
        boolean cypherSignatureIsValid;
        
        // Get cached license
        RestOfflineLicense.Payload decryptedPayload = offlineLicenseCache.getOfflineCachedLicense(getLicenseKey(), validatingMachineUUID, licenseText);
        // The cache returns a payload only for the same key, validating machine and license text,
        // so a changed file always goes through a full signature check and decryption.
        if (decryptedPayload == null) {
            // Remove block boundary markers and newlines
            String licenceTextClean = licenseText.replaceAll("^-+BEGIN MACHINE FILE-+\\n*|\\n|-+END MACHINE FILE-+\\n*$", "");

            byte[] licenseBytes;
            try {
                licenseBytes = Base64.getDecoder().decode(licenceTextClean);
            } catch (IllegalArgumentException ex) {
                Utils.log(Level.INFO, "Failed to parse license file!", ex);
                return false;
            }

            String licenseBytesString = new String(licenseBytes);

            // Try decoding data and validate the signature
            String algorithm;
            String signature;
            try {
                final JSONObject licenceJson = new JSONObject(licenseBytesString);
                encryptedData = (String) licenceJson.get("enc");
                signature = (String) licenceJson.get("sig");
                algorithm = (String) licenceJson.get("alg");
            } catch (JSONException ex) {
                Utils.log(Level.INFO, "Failed to parse license file!", ex);
                return false;
            }

            // Only the combined AES-256-GCM plus Ed25519 scheme is accepted. Any other alg value
            // fails before the signature is checked.
            if (!algorithm.equals("aes-256-gcm+ed25519")) {
                Utils.log(Level.SEVERE, "Unsupported cypher algorithm: {0}", algorithm);
                return false;
            }

            // Base64 decode the signature.
            final byte[] sigBytes = Base64.getDecoder().decode(signature);
            // The signed message is the ciphertext prefixed with "machine/", so the signature is
            // checked over those exact bytes before any decryption takes place.
            final byte[] encBytes = String.format("machine/%s", encryptedData).getBytes();
            // publicKey must be hex for a 32-byte Ed25519 key, which is read from offset 0.
            final byte[] pkBytes = Hex.decode(publicKey);
            final Ed25519PublicKeyParameters pk = new Ed25519PublicKeyParameters(pkBytes, 0);
            final Ed25519Signer sig = new Ed25519Signer();
            sig.init(false, pk);
            sig.update(encBytes, 0, encBytes.length);
            cypherSignatureIsValid = sig.verifySignature(sigBytes);
        } else {
            // We are using cached version, we don't need to check the signature
            cypherSignatureIsValid = true;
        }

        if (cypherSignatureIsValid) {
            Utils.log(Level.INFO, "License file signature is valid!");
        } else {
            Utils.log(Level.WARNING, "License file signature is invalid!");
            return false;
        }

        // Unless cached data is available, try each machine identifier to decrypt the license
        List<String> machineIds;
        try {
            machineIds = getMachineIds();
        } catch (NoMachineIdException ex) {
            return false;
        }

        // Each machine id is tried as part of the decryption key. The first one that decrypts
        // becomes validatingMachineUUID, which later gates checkValidatingMachine().
        if (decryptedPayload == null) {
            String decryptedData = "";
            for (String machineId : machineIds) {
                try {
                    decryptedData = Utils.decryptOfflineLicense(licenseKey, machineId, encryptedData);
                    validatingMachineUUID = machineId;
                    break;
                } catch (IllegalArgumentException | IllegalStateException | DataLengthException | InvalidCipherTextException | NoSuchAlgorithmException ex) {
                    Utils.log(Level.WARNING, "Trial to decrypt license failed for the machine Id: " + machineId + "\n" + ex.getMessage());
                }
            }

            // If no machine id decrypts the data, decryptedData stays empty and validation fails.
            if (decryptedData.isEmpty()) {
                Utils.log(Level.WARNING, "Failed to decrypt license file.");
                return false;
            }
            Utils.log(Level.INFO, "License file was successfully decrypted!");
            decryptedPayload = new Gson().fromJson(decryptedData, RestOfflineLicense.Payload.class);
            // The decrypted payload is cached together with its key, machine and text, so later
            // periodic checks skip the signature and decryption work.
            offlineLicenseCache = new OfflineLicenseCache(getLicenseKey(), validatingMachineUUID, licenseText, decryptedPayload);
        }

        // Save entitlements
        decryptedPayload.getIncluded().stream()
                .filter(r -> r.getType().equalsIgnoreCase("entitlements"))
                .forEach(r -> entitlements.add(r.getAttributes().getName()));
        Optional<RestOfflineLicense.Included> group = decryptedPayload.getIncluded().stream()
                .filter(r -> r.getType().equalsIgnoreCase("groups"))
                .findFirst();
        if (group.isPresent()) {
            licenseGroupMetadata = group.get().getAttributes().getMetadata();
            groupName = group.get().getAttributes().getName();
        }
        Optional<RestOfflineLicense.Included> license = decryptedPayload.getIncluded().stream()
                .filter(r -> r.getType().equalsIgnoreCase("licenses"))
                .findFirst();
        String licenseExpiry = null;
        if (license.isPresent()) {
            licenseExpiry = license.get().getAttributes().getExpiry();
            licenseId = license.get().getId();
            licenseMetadata = license.get().getAttributes().getMetadata();
            licenseStatus = Utils.toProperCase(license.get().getAttributes().getStatus());
            licenseName = license.get().getAttributes().getName();
        }
        String machineExpiry = decryptedPayload.getMeta().getExpiry();

        // Check for product missmatch
        boolean productMissmatch = this.productId.equals(decryptedPayload.getData().
                getRelationships().getProduct().getData().getId());
        if (!productMissmatch) {
            lastResponse = new RestResponse().putError(
                    "Product missmatch",
                    "The license is linked to another product",
                    "CUSTOM_PRODUCT_MISSMATCH");
        }

        // An offline license is valid only if all four hold: the machine expiry is absent or in
        // the future, the license expiry passes the overage check, the issued time is less than 15
        // minutes (900 seconds) in the future, and the product ids match. The issued-time check
        // rejects a file whose issue date lies more than 900 seconds ahead of the local clock.
        boolean valid = (machineExpiry == null
                || Utils.getSecondsTill(machineExpiry) > 0)
                && isValid(licenseExpiry)
                && Utils.getSecondsTill(decryptedPayload.getMeta().getIssued()) < 60 * 15 && productMissmatch;

        // The shorter of the machine and license expiries becomes the displayed expiration date.
        // For example, a machine that expires in 10 days under a license that expires in 30 days
        // shows the 10-day date. When the machine has no expiry, the license expiry is used as is.
        if (machineExpiry != null && Utils.getSecondsTill(machineExpiry) < Utils.getSecondsTill(licenseExpiry)) {
            expirationDate = decryptedPayload.getMeta().getExpiryOrDefault(expirationDate);
        } else {
            expirationDate = licenseExpiry;
        }

        return valid;
    }

    /**
     * Returns the amount of seconds remaining before the next required machine/process heart beat.
     *
     * @return the amount of seconds remaining before the next required heart beat
     */
    protected long getSecondsTillNextHeartBeat() {
        if (isOfflineMode()) {
            // In offline mode the "heart beat" is a local recheck of the machine file every 600
            // seconds.
            return 60 * 10; // Test the local license every 10 minutes.
        }
        return Utils.getSecondsTill(getNextHeartBeat());
    }

    /**
     * Returns the amount of days remaining before the license expiration.
     *
     * @return the number of license days remaining
     */
    private int getLicenseActivationDaysRemaining() {
        // The remaining time is rounded up to whole days. For example, 1 second left counts as 1
        // day, and an expiry 2 days past gives -2.
        return (int) Math.ceil(Utils.getSecondsTill(expirationDate) / 86400.0);
    }

    /**
     * Returns the amount of support days remaining according to the supportExpiry metadata.
     *
     * @return the number of support days remaining, is based on metadata
     * SUPPORT_DATE_METADATA_KEY
     */
    protected int getLicenseSupportDaysRemaining() {
        return (int) Math.ceil(Utils.getSecondsTill(getCustomFeature(SUPPORT_DATE_METADATA_KEY)) / 86400.0);
    }

    /**
     * Sets the license text for offline activation.
     * 
     * @param licenceText the license text
     * @param useDongle {@code true} if the dongle is to be used, {@code false} otherwise
     */
    protected void setLicenseText(String licenceText, boolean useDongle) {
        // Changing the license deactivates the machine, so the change is refused while other
        // processes are alive.
        if (fetchOtherActiveProcessesCount() > 0){
            lastResponse = new RestResponse().putError("Multiple active processes", "Only one process should be active while changing the license, please close other processes.");
            return;
        }
        deactivateMachine();
        setLicenseTextNoRequests(licenceText, useDongle);
    }

    /**
     * Sets the license text for offline activation without performing any request.
     * 
     * @param licenceText the license text
     * @param useDongle {@code true} if the dongle is to be used, {@code false} otherwise
     */
    protected void setLicenseTextNoRequests(String licenceText, boolean useDongle) {
        // Setting a license text is an offline-only activation: canGoOnline is set to false and
        // the text is persisted at once.
        resetLicenseData();
        offlineLicenseFileData = licenceText;
        canGoOnline = false;
        this.useDongle = useDongle;
        saveOfflineLicense();
    }

    /**
     * Returns the current license text saved during the off-line activation.
     * 
     * @return the current license text
     */
    protected String getLicenseText() {
        return offlineLicenseFileData;
    }

    /**
     * Returns the current machine expiration date.
     * 
     * @return the current machine expiration date
     */
    protected String getLicenseTextExpireDate() {
        // No date is shown when the validating machine is not one of this machine's current ids.
        if (expirationDate == null || !checkValidatingMachine()) {
            return "";
        }
        return expirationDate.replace("T", " ");
    }

    /**
     * Returns the current machine support expiration date as specified in the {@code supportExpiry} metadata.
     *
     * @return the current machine support expiration date
     */
    protected String getLicenseSupportExpireDate() {
        String supportExpiry = getCustomFeature(SUPPORT_DATE_METADATA_KEY);
        if (supportExpiry == null || !checkValidatingMachine()) {
            return "";
        }
        return supportExpiry.replace("T", " ");
    }

    /**
     * Returns the number of days remaining on the machine expiration.
     * 
     * @return the number of days remaining on the machine expiration
     */
    protected int getLicenseTextExpireDaysRemaining() {
        return getLicenseActivationDaysRemaining();
    }

    /**
     * Returns {@code true} if the current license has been assigned the passed custom entitlement.
     * 
     * @param entitlement the entitlement to test
     * @return {@code true} if the current license has been assigned the passed custom entitlement
     */
    public boolean hasEntitlement(String entitlement) {
        fetchEntitlementsAndFeatures();
        if (entitlement == null || entitlements == null) {
            return false;
        }
        return entitlements.stream().filter(e -> entitlement.equalsIgnoreCase(e)).findAny().isPresent();
    }

    /**
     * Returns {@code true} if the current license has been assigned the passed custom entitlement.
     * 
     * @param entitlement the entitlement to test
     * @return {@code true} if the current license has been assigned the passed custom entitlement
     */
    public boolean hasCustomFeature(String entitlement) {
        return hasEntitlement(entitlement);
    }

    /**
     * Returns the complete list of custom metadata features informations assigned to the
     * current license and its associated group. License defined metadata has precedence
     * over group metadata. Metadata keys are all converted to lower case to be case
     * insensitive.
     *
     * @return the license custom metadata features
     */
    private Map<String, String> getLicenseMetadata() {
        fetchEntitlementsAndFeatures();
        Map<String, String> trimMap = new HashMap<>();
        if (licenseGroupMetadata != null) {
            licenseGroupMetadata.entrySet().forEach(e -> {
                trimMap.put(e.getKey().toLowerCase(), e.getValue());
            });
        }
        // License metadata is applied after group metadata so that it overwrites the group value
        // for the same lower-cased key.
        if (licenseMetadata != null) {
            licenseMetadata.entrySet().forEach(e -> {
                trimMap.put(e.getKey().toLowerCase(), e.getValue());
            }); //Add license metadata if not null, overwrites group metadata
        }
        return trimMap;
    }

    /**
     * Returns {@code true} if the current license has support valid as defined by the metadata
     * "supportExpiry"
     *
     * @return {@code true} if the current license has valid support
     */
    public boolean hasUpdateSupport() {
        String supportExpiry = getCustomFeature(SUPPORT_DATE_METADATA_KEY);
        if (supportExpiry != null) {
            // This compares against the current time. A missing supportExpiry means unlimited
            // support.
            return Utils.getEpochSecond(supportExpiry) >= Instant.now().getEpochSecond();
        }
        return true; // Allow using the application since there is no support expire metadata
    }

    /**
     *
     * @return {@code true} if the current version SW is valid for the license
     * support expiry
     */
    private boolean isLicenseValidForVersion() {
        String supportExpiry = getCustomFeature(SUPPORT_DATE_METADATA_KEY);
        if (supportExpiry != null) {
            // The support expiry is compared with the release date of this build rather than with
            // now, so an older build keeps working after support ends.
            return Utils.getEpochSecond(supportExpiry) >= Utils.getEpochSecond(releaseDate);
        }
        return true; // Valid when no metadata support expiry is specified
    }

    /**
     * Returns the complete list of custom license variables assigned to the current license and its associated group.
     * License defined metadata has precedence over group metadata. Variable names are cleaned from
     * LICENSE_METADATA_VARIABLE_PREFIX, and keys are all converted to lower case to be case insensitive.
     *
     * @return the license custom variables
     */
    private Map<String, String> getLicenseVariables() {
        Map<String, String> trimMap = new HashMap<>();
        for (Map.Entry<String, String> e : getLicenseMetadata().entrySet()) {
            if (!e.getKey().toLowerCase().startsWith(LICENSE_METADATA_VARIABLE_PREFIX)) {
                continue;
            }
            // The prefix is stripped from the already lower-cased key, so getCustomVariable
            // lookups are case-insensitive.
            trimMap.put(e.getKey().substring(LICENSE_METADATA_VARIABLE_PREFIX.length(), e.getKey().length()), e.getValue());
        }
        return trimMap;
    }

    /**
     * Returns a custom license variable assigned by the group or the current license.
     * License defined metadata has precedence over group metadata.
     * 
     * @param var the license variable name
     * @return the variable value or {@code null} if not found
     */
    public String getCustomVariable(String var) {
        fetchEntitlementsAndFeatures();
        return getLicenseVariables().get(var.toLowerCase());
    }

    /**
     * Returns a custom metadata feature assigned by the group or the current license.
     * License defined metadata has precedence over group metadata.
     * 
     * @param var the metadata name
     * @return the metadata value or {@code null} if not found
     */
    private String getCustomFeature(String var) {
        fetchEntitlementsAndFeatures();
        return getLicenseMetadata().get(var.toLowerCase());
    }

    private void fetchEntitlementsAndFeatures() {
        // Data is refetched when either the license or the group identity is unknown. In offline
        // mode everything comes from the local file and no network call is made.
        if ((entitlements == null && licenseId == null) || (licenseGroupMetadata == null && groupId == null)) {
            if (isOfflineMode()) { // Fetch offline license
                validateOfflineLicense();
                return;
            } else { // fetch online license
                validateLicenseKeyRequest();
            }
        }
        // This runs one online request per missing piece. The entitlements request asks for at
        // most 100 entries, because of the limit=100 query parameter.
        if (entitlements == null) {
            entitlements = new ArrayList<>();
            sendEntitlementsRequest().getEntitlements().stream()
                    .filter(r -> r.getType().equalsIgnoreCase("entitlements"))
                    .forEach(r -> entitlements.add(r.getAttributes().getName()));
        }
        if (licenseGroupMetadata == null) {
            RestResponse r = sendGroupInfoRequest(groupId);
            licenseGroupMetadata = r.getData().getAttributes().getMetadata();
            groupName = r.getData().getAttributes().getName();
        }
    }

    /**
     * Increments the uses count by 1 for the current license.
     * 
     * @return {@link RestResponse} containing the request error (if any).
     */
    public RestResponse updateLicenseUseInfo() {
        if (isOfflineMode()) {
            return new RestResponse();
        }
        return updateLicenseUseRequest();
    }

    private RestResponse updateLicenseUseRequest() {
        RestRequestBody.IncrementLicenseUsage request
                = new RestRequestBody.IncrementLicenseUsage()
                        .withMeta(new RestRequestBody.IncrementLicenseUsageMeta().withIncrement(1));
        HttpResponse<RestResponse> httpResponse;
        try {
            httpResponse = Unirest.post(apiURL + "/v1/accounts/{ACCOUNT}/licenses/{LICENSEID}/actions/increment-usage")
                    .routeParam("ACCOUNT", account)
                    .routeParam("LICENSEID", licenseId)
                    .header("Authorization", getAuthData())
                    .header("Content-Type", "application/vnd.api+json")
                    .header("Accept", "application/vnd.api+json")
                    .body(request)
                    .asObject(RestResponse.class);
        } catch (UnirestException ex) {
            Utils.log(Level.INFO, "Connection error while updating license uses.");
            return new RestResponse();
        } catch (NoAuthKeyException ex) {
            return new RestResponse();
        }
        return httpResponse.getBody();
    }

    /**
     * Returns the first identifier for the current machine.
     * 
     * @return the first identifier for the current machine
     * @throws NoMachineIdException if none of the identifiers can be returned
     */
    private String getFirstMachineId() throws NoMachineIdException {
        return getMachineIds().get(0);
    }

    /**
     * Returns all the identifiers for the current machine.
     * 
     * @return all the identifiers for the current machine
     * @throws NoMachineIdException if none of the identifiers can be returned
     */
    private List<String> getMachineIds() throws NoMachineIdException {
        try {
            return Utils.getMachineIds(useDongle);
        } catch (NoMachineIdException ex) {
            // Each failure is logged and also stored in lastResponse before the exception is
            // rethrown, so callers that catch it can return lastResponse.
            Utils.log(Level.SEVERE, "Could not determine the {0} ID!", useDongle ? "Donge" : "Machine");
            lastResponse = new RestResponse().putError(
                    useDongle ? "Donge" : "Machine",
                    "Could not determine the " + (useDongle ? "Donge" : "Machine") + " ID!",
                    "CUSTOM_MACHINEID_NOT_FOUND");
            throw ex;
        }
    }

    /**
     * Checks if the tasks have been started.
     * 
     * @return {@code true} if the tasks have been started, {@code false} otherwise
     */
    public boolean isTaskStarted() {
        return taskStarted;
    }

    protected void setTaskStarted() {
        taskStarted = true;
    }

    /**
     * Starts all the background tasks.
     */
    public void startTasks() {
        // The timers start before the one-time offline refresh, so the timers exist even if the
        // refresh changes the mode.
        taskStarted = true;
        resetHeartBeatTimer();
        tryUpdatingOfflineLicenseOnce();
    }
    private boolean taskStopped = false;

    /**
     * Stops all the background tasks.
     */
    public void stopTasks() {
        // Nothing is released in offline mode. The taskStopped flag keeps a second call from
        // killing the process and deactivating the machine again.
        if (!isOfflineMode() && !taskStopped) {
            killProcess();
            deactivateMachineSafe();
            taskStopped = true;
        }
    }

    protected boolean getLicenseValidationStatus() {
        if (validLicense == null) {
            return false;
        } else {
            return validLicense;
        }
    }

    /**
     * Returns the current validation status.
     * 
     * @return the current validation status
     */
    protected String getValidationStatus() {
        // A missing dongle is reported before any license status.
        if (useDongle) {
            try {
                getFirstMachineId();
            } catch (NoMachineIdException ex) {
                return "Dongle not found";
            }
        }
        // A positive validation result overrides any earlier status text with "Valid".
        if (getLicenseValidationStatus()) {
            licenseStatus = "Valid";
        }
        if (licenseStatus != null) {
            if (isOfflineMode()) {
                return licenseStatus + " - Offline";
            }
            return licenseStatus;
        }
        return "Invalid";
    }

}
