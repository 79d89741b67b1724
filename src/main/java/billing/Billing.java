/*
 * Static entry point that owns the single EventBus and the active configuration. initialize must
 * run before the methods that call checkInitialized. Its first call registers the activity
 * tracker, BillingState, the store, PendingRequests and EventDispatcher on the bus, and each later
 * call swaps the old providers for new ones. Other classes in the package post through deliver and
 * join or leave the bus with subscribe and unsubscribe, so state changes travel over this one bus.
 */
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
import common.error.CheckException;
import app.store.util.Logger;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusBuilder;
import de.greenrobot.event.EventBusException;

public final class Billing {

    /**
     * Async handlers such as BillingState.onEventAsync run on one single-thread executor, so they
     * never overlap. With event inheritance on, a subscriber also gets events whose class extends
     * its parameter type.
     */
    private static final EventBus eventBus;

    static {
        EventBusBuilder eventBusBuilder = EventBus.builder();
        eventBusBuilder.executorService(Executors.newSingleThreadExecutor());
        eventBusBuilder.eventInheritance(true);
        eventBusBuilder.logSubscriberExceptions(true);
        eventBusBuilder.logNoSubscriberMessages(Logger.mainThread());
        eventBus = eventBusBuilder.build();
    }
    /**
     * Stays null until the first initialize call; checkInitialized relies on this to reject calls
     * made too early.
     */
    private static BillingRequest config;
    private static Context appContext;

    public static ActivityResultDelegate attachToFragment(FragmentActivity activity) {
        checkInitialized();
        // Passing null as the plain activity means the helper always uses the fragment activity as
        // its host.
        return new ActivityBillingHelper(activity, null);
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
        // A null config marks the first initialize call, so the singletons are registered only
        // once.
        if (config == null) {
            // First start: register the singletons once.
            final ActivityTracker tracker = ActivityTracker.create(appContext);
            application.registerActivityLifecycleCallbacks(tracker);

            // BillingState gets the highest priority, so its main-thread handlers run before those
            // of the other subscribers for the same event. For example, it clears the pending
            // request on a RequestWrapper before EventDispatcher drains its queue and before
            // PendingRequests sends the next request.
            registerIfNeeded(state, Integer.MAX_VALUE);
            subscribe(BillingStore.of(application));
            subscribe(pendingRequests);
            subscribe(tracker);
            subscribe(EventDispatcher.getInstance());
        } else {
            final BillingRequest request = config;

            final Set<Provider> currentProviders = request.getProviders();
            // Old providers leave the bus before the new ones are set up, so a provider kept
            // across calls is unsubscribed, then initialised and subscribed again.
            for (Provider provider : currentProviders) {
                unsubscribe(provider);
            }
        }

        config = initPayload;
        for (Provider provider : newProviders) {
            provider.init();
            subscribe(provider);
        }
        // Queued requests of the old configuration are dropped, and setConfig clears the last
        // result and provider. Until a new setup result arrives, controllers queue their requests
        // and direct sends are answered with NO_BILLING_PROVIDER.
        pendingRequests.clear();
        state.setConfig(initPayload);
    }

    static void registerIfNeeded(final Object subscriber, final int priority) {
        if (!eventBus.isRegistered(subscriber)) {
            eventBus.register(subscriber, priority);
        }
    }

    /**
     * Posts only when some subscriber handles the event's class, with inheritance counted.
     * Otherwise it logs the event and returns false, so a caller can tell that the event was
     * dropped.
     */
    public static boolean deliver(final Object event) {
        boolean canDispatch = eventBus.hasSubscriberForEvent(event.getClass());
        if (canDispatch) eventBus.post(event);
        else Logger.log("Skipping event delivery: %s", event);
        return canDispatch;
    }

    public static void refreshState() {
        checkInitialized();
        BillingStore.of(appContext).update(config);
    }

    /**
     * The isRegistered check avoids registering an object twice. Other registration errors, such
     * as an object with no handler methods, are logged instead of thrown.
     */
    static void subscribe(final Object subscriber) {
        if (!eventBus.isRegistered(subscriber)) {
            try {
                eventBus.register(subscriber);
            } catch (EventBusException e) {
                Logger.log("", e);
            }
        }
    }

    private static void checkInitialized() {
        Checks.check(true);
        if (config == null) throw new CheckException(false);
    }

    static void unsubscribe(final Object subscriber) {
        if (eventBus.isRegistered(subscriber)) {
            eventBus.unregister(subscriber);
        }
    }
}
