package billing;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.util.Set;
import java.util.concurrent.Executors;

import billing.api.ActivityResultDelegate;
import billing.model.BillingRequest;
import billing.provider.Provider;
import common.Checks;
import common.Logger;
import common.error.CheckException;
import e.a.a.e_2;
import e.a.a.f_2;
import e.a.a.g_2;

/**
 * Static entry point. attachToFragment, getConfig and refreshState throw CheckException until
 * initialize has run.
 */
public final class Billing {

    private static final e_2 eventBus;

    static {
        f_2 eventBusBuilder = e_2.a();
        eventBusBuilder.a(Executors.newSingleThreadExecutor());
        eventBusBuilder.c(true);
        eventBusBuilder.a(true);
        eventBusBuilder.b(Logger.mainThread());
        eventBus = eventBusBuilder.a();
    }
    private static BillingRequest config;
    private static Context appContext;

    public static ActivityResultDelegate attachToFragment(FragmentActivity fragment) {
        checkInitialized();
        return new ActivityBillingHelper(fragment, null);
    }

    public static BillingRequest getConfig() {
        checkInitialized();
        return config;
    }

    public static void initialize(final Application application, final BillingRequest initPayload) {
        Logger.log(initPayload);

        Checks.check(true);
        appContext = application.getApplicationContext();

        final BillingState state = BillingState.getInstance();
        final PendingRequests pendingRequests = PendingRequests.getInstance();

        final Set<Provider> newProviders = initPayload.getProviders();
        // Lifecycle tracking and the long-lived subscribers are registered only on the first
        // initialize. Later calls only swap providers.
        if (config == null) {
            // First start: register the singletons once.
            final ActivityTracker tracker = ActivityTracker.create(appContext);
            application.registerActivityLifecycleCallbacks(tracker);

            registerIfNeeded(state, Integer.MAX_VALUE);
            subscribe(BillingStore.of(application));
            subscribe(pendingRequests);
            subscribe(tracker);
            subscribe(EventDispatcher.getInstance());
        } else {
            final BillingRequest request = config;

            final Set<Provider> currentProviders = request.getProviders();
            // Old providers are unsubscribed before the new ones are initialized and subscribed.
            for (Provider provider : currentProviders) {
                unsubscribe(provider);
            }
        }

        config = initPayload;
        for (Provider provider : newProviders) {
            provider.init();
            subscribe(provider);
        }
        // Requests queued under the previous config are dropped, and setConfig clears the last
        // result, so nothing runs until a fresh result arrives.
        pendingRequests.clear();
        state.setConfig(initPayload);
    }

    static void registerIfNeeded(final Object subscriber, final int priority) {
        if (!eventBus.a(subscriber)) {
            eventBus.a(subscriber, priority);
        }
    }

    public static boolean deliver(final Object event) {
        // When the check fails the event is only logged and dropped; callers can tell from the
        // false return.
        boolean canDispatch = eventBus.a(event.getClass());
        if (canDispatch) eventBus.b(event);
        else Logger.log("Skipping event delivery: %s", event);
        return canDispatch;
    }

    public static void refreshState() {
        checkInitialized();
        BillingStore.of(appContext).update(config);
    }

    static void subscribe(final Object subscriber) {
        if (!eventBus.a(subscriber)) {
            try {
                eventBus.c(subscriber);
            } catch (g_2 e) {
                Logger.log("", e);
            }
        }
    }

    private static void checkInitialized() {
        Checks.check(true);
        if (config == null) throw new CheckException(false);
    }

    static void unsubscribe(final Object subscriber) {
        if (eventBus.a(subscriber)) {
            eventBus.d(subscriber);
        }
    }
}
