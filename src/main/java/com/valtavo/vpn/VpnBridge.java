/*
 * Exposes VPN control to the React Native JavaScript side as a native module. Most calls build a
 * VpnCommand from their arguments and run it through fireAndForget, so nothing is returned to
 * JavaScript. Start, stop and the change handlers run inside catchErrors, which logs any
 * Throwable, emits an "error" event and rejects the promise when there is one. Stop and the change
 * handlers are only sent while VpnServer reports running, and are otherwise logged and dropped.
 * The lazily injected preferences storage is shared by token clearing and by the commands that
 * receive it.
 */
package com.valtavo.vpn;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.valtavo.VpnServer;
import com.valtavo.events.EventEmitter;
import com.valtavo.module.TypeMapper;
import com.valtavo.module.entity.AclChangesEntity;
import com.valtavo.module.entity.AppChangesEntity;
import com.valtavo.module.entity.PortsChangesEntity;
import com.valtavo.module.entity.ProxyChangesEntity;
import com.valtavo.module.entity.StartRequestEntity;
import com.valtavo.permissions.VpnPermissionRequestHandler;
import com.valtavo.storage.VpnPreferencesStorage;
import com.valtavo.vpn.command.VpnCommand;
import com.renvovel.core.entity.RenvoVelState;

import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

public class VpnBridge extends ReactContextBaseJavaModule {

    /**
     * Resolved through Koin on the first getValue call. That same instance is handed to every
     * command that takes storage, and onAuthError clears tokens in it.
     */
    private final Lazy<VpnPreferencesStorage> storage = KoinJavaComponent.inject(VpnPreferencesStorage.class);
    public VpnBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds the module by this name, so changing it breaks lookups from the JS
        // side.
        return "VpnModule";
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The permission handler is a singleton object that outlives this module, so its state is
        // reset when the React instance is torn down.
        VpnPermissionRequestHandler.INSTANCE.reset();
    }

    /**
     * These two methods are intentionally empty. React Native's NativeEventEmitter calls
     * addListener and removeListeners on the module, while events are actually sent through
     * EventEmitter.
     */
    @ReactMethod
    public void addListener(String doNotRemove) {
    }

    @ReactMethod
    public void removeListeners(Integer doNotRemove) {
    }

    @ReactMethod
    public void requestVpnPermissions(Promise promise) {
        // Resolves with true from the first callback and rejects with a bare
        // IllegalArgumentException from the second. The lambdas return Unit because they implement
        // Kotlin function types.
        VpnPermissionRequestHandler.INSTANCE.request(
                getReactApplicationContext(),
                () -> { promise.resolve(true); return Unit.INSTANCE; },
                () -> { promise.reject(new IllegalArgumentException()); return Unit.INSTANCE; }
        );
    }

    @ReactMethod
    public void isRunning(Promise promise) {
        // This call is not wrapped in catchErrors, so an exception from isRunning is not turned
        // into an "error" event.
        promise.resolve(
                VpnServer.Companion.isRunning(getReactApplicationContext())
        );
    }

    @ReactMethod
    public void run() {
        fireAndForget(new VpnCommand.Run(getReactApplicationContext()));
    }

    @ReactMethod
    public void requestAccessToken(String deviceId, String brandName, String versionName, String buildNumber) {
        fireAndForget(new VpnCommand.RequestAccessToken(getReactApplicationContext(), deviceId, brandName, versionName, buildNumber));
    }

    @ReactMethod
    public void sendState() {
        ReactApplicationContext context = getReactApplicationContext();
        // While the service is stopped, JavaScript still gets a reply: a synthetic event whose
        // state is the simple class name "Unknown", with a null error.
        if (VpnServer.Companion.isRunning(context)) {
            fireAndForget(new VpnCommand.ByName(context, VpnCommand.Name.SEND_STATE));
        } else {
            WritableMap data = Arguments.createMap();
            data.putString("state", RenvoVelState.Unknown.class.getSimpleName());
            data.putMap("error", null);

            EventEmitter.INSTANCE.emit("onVpnStateChanges", data);
        }
    }

    @ReactMethod
    public void setState(String stateString) {
        // setState has no effect beyond this warning log.
        Timber.w("setState: not implemented: setState for %s", stateString);
    }

    @ReactMethod
    public void onAuthError(Promise promise) {
        // Both tokens are cleared before resolving with null. If storage throws, catchErrors emits
        // "error" and rejects the promise.
        catchErrors(() -> {
            storage.getValue().setAccessToken(null);
            storage.getValue().setRefreshToken(null);
            promise.resolve(null);
        }, promise);
    }

    //region VPN start/stop

    @ReactMethod
    public void start(ReadableMap params) {
        // start is not gated by runIfServiceActive because its job is to start the service. A
        // missing key or a bad connectionType is caught, but with no promise JavaScript hears of
        // it only through the "error" event.
        catchErrors(() -> {
            List<String> packageIds = TypeMapper.toListOfStrings(params.getArray("packageIds"));

            ReadableMap aclChanges = params.getMap("aclChanges");
            AclChangesEntity aclChangesEntity = new AclChangesEntity(
                    aclChanges.getString("subscriptionAclJsonRaw"),
                    aclChanges.getString("adblockAclJsonRaw")
            );

            ReadableMap proxy = params.getMap("proxyChanges");
            VpnConnectionType conType = parseConnectionType(params.getString("connectionType"));
            // A null proxyChanges map yields an entity carrying only the connection type. A null
            // domain becomes an empty string.
            ProxyChangesEntity proxyEntity = proxy == null
                    ? new ProxyChangesEntity(conType)
                    : new ProxyChangesEntity(
                            proxy.getString("ip"),
                            proxy.isNull("domain") ? "" : proxy.getString("domain"),
                            proxy.getInt("port"),
                            conType);

            ReadableArray blackListChanges = params.getArray("blacklist");
            boolean isDnsProxingEnabled = params.getBoolean("isDnsProxingEnabled");

            StartRequestEntity requestEntity = new StartRequestEntity(
                    new AppChangesEntity(packageIds),
                    aclChangesEntity,
                    proxyEntity,
                    TypeMapper.toListOfStrings(blackListChanges),
                    isDnsProxingEnabled,
                    PortsChangesEntity.from(params.getMap("openPortsChanges")),
                    params.getBoolean("proxyUdp"),
                    params.getBoolean("proxyIcmp")
            );

            fireAndForget(new VpnCommand.StartVpn(getReactApplicationContext(), storage.getValue(), requestEntity));
        });
    }

    private VpnConnectionType parseConnectionType(String conType) {
        // Null maps to NONE. Any other value must match a constant name exactly, so "none" in
        // lowercase makes valueOf throw IllegalArgumentException, which the calling catchErrors
        // handles.
        return conType == null ? VpnConnectionType.NONE : VpnConnectionType.valueOf(conType);
    }

    @ReactMethod
    public void stop() {
        // The label "coreStop" appears only in the log line written when the service is not
        // running.
        catchErrors(() -> runIfServiceActive(
                () -> fireAndForget(new VpnCommand.ByName(getReactApplicationContext(), VpnCommand.Name.STOP)),
                "coreStop"
        ));}
    //endregion

    //region VPN required services and apps

    @ReactMethod
    public void onPortsChanges(ReadableMap params) {
        // PortsChangesEntity.from runs inside the guarded action, so params are only parsed while
        // the service is running.
        catchErrors(() -> runIfServiceActive(() -> {
            fireAndForget(new VpnCommand.PortsChanges(getReactApplicationContext(), storage.getValue(), PortsChangesEntity.from(params)));
        }, "onPortsChanges"));
    }

    @ReactMethod
    public void onAclChanges(String subscriptionAcl, String adblockAcl) {
        catchErrors(() -> runIfServiceActive(() -> {
            AclChangesEntity acl = new AclChangesEntity(subscriptionAcl, adblockAcl);
            fireAndForget(new VpnCommand.AclChanges(getReactApplicationContext(), storage.getValue(), acl));
        }, "onAclChanges"));
    }

    @ReactMethod
    public void onProxyChanges(ReadableMap params) {
        catchErrors(() -> {
            // Unlike the other change handlers, parsing happens before the running check.
            // Malformed proxy params therefore raise the "error" event even when the service is
            // stopped.
            ProxyChangesEntity entity = new ProxyChangesEntity(
                    params.getString("ip"),
                    params.isNull("domain") ? "" : params.getString("domain"),
                    params.getInt("port"),
                    parseConnectionType(params.getString("connectionType"))
            );
            runIfServiceActive(() -> {
                fireAndForget(new VpnCommand.ProxyChanges(getReactApplicationContext(), storage.getValue(), entity));
            }, "onProxyChanges");
        });
    }

    @ReactMethod
    public void onAppsChanges(ReadableArray packageIds) {
        catchErrors(() -> runIfServiceActive(() -> {
            fireAndForget(new VpnCommand.AppChanges(getReactApplicationContext(), storage.getValue(), new AppChangesEntity(TypeMapper.toListOfStrings(packageIds))));
        }, "onAppsChanges"));
    }

    //endregion

    //region  Helpers methods

    private void catchErrors(Runnable action) {
        // Used where there is no promise, so failures surface only as a log line and the "error"
        // event.
        catchErrors(action, null);}

    private void catchErrors(Runnable action, Promise promise) {
        try {
            action.run();
        } catch (Throwable e) {
            Timber.w(e, "catchErrors: e");
            // The event payload is null, so listeners learn only that some call failed, not which
            // one or why.
            EventEmitter.INSTANCE.emit("error", null);
            if (promise != null) promise.reject(e);
        }
    }

    private void runIfServiceActive(Runnable action, String errorMessage) {
        // Running state is checked once, at call time, for each dispatch.
        if (VpnServer.Companion.isRunning(getReactApplicationContext())) {
            action.run();
        } else {
            Timber.w("sendToActiveService: VpnServer is disabled. Action %s ignored", errorMessage);
        }
    }

    private void fireAndForget(VpnCommand command) {
        // The command's outcome goes to a FireAndForgetContinuation rather than back to the
        // caller, so every public method using this returns nothing to JavaScript.
        command.execute(new FireAndForgetContinuation());
    }

    //endregion
}
