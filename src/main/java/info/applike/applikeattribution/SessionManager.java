/*
 * Turns activity resume and pause calls into session start, switch, end and duration events
 * published through the SDK. Callers only enqueue events; one worker thread, started in the
 * constructor, takes them in order and updates the shared session under the object's lock. A pause
 * does not end the session at once: the worker waits up to three seconds for the next event, so
 * moving from one activity to another counts as a switch within one session. shutdown interrupts
 * the worker and closes any open session.
 */
package info.applike.applikeattribution;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Class for manage the app intern sessions, tracking an UUID, duration and switches between Activities.
 * The code is thread-safe.
 */
class SessionManager implements Runnable {

    @Nullable
    private Session session = null;

    @NonNull
    private final MarketingSdkImpl sdk;

    @Nullable
    private Thread worker;

    @NonNull
    private final BlockingQueue<Event> queue;

    SessionManager(@NonNull MarketingSdkImpl sdk) {
        this.sdk = sdk;
        worker = new Thread(this);

        queue = new LinkedBlockingDeque<>();
        // Started only after the queue is assigned, because run takes from it at once.
        worker.start();
    }

    /**
     * Queues a resume event for the given activity to track the session.
     *
     * @param activity the current activity
     */
    void onResume(@NonNull Activity activity) {
        queue.offer(new Event(activity, true));
    }

    /**
     * Queues a pause event for the given activity to track the session.
     *
     * @param activity the current activity
     */
    void onPause(@NonNull Activity activity) {
        queue.offer(new Event(activity, false));
    }


    /**
     * Stops the worker thread and ends the current session.
     */
    synchronized void shutdown() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }

        endSession();
    }

    private void startSession(@NonNull Activity activity) {
        this.session = new Session(activity);

        // Each session begins with a start event carrying its random id and the activity's class
        // name.
        this.sdk.publishEvent(new UserEvent(UserEvent.SESSION_TRACKING_START, session.sessionId.toString(), activity.getClass().getName()).build());
    }

    private void endSession() {
        final Session currentSession = session;
        if (currentSession == null) {
            return;
        }

        final String sessionId = currentSession.sessionId.toString();

        this.sdk.publishEvent(new UserEvent(UserEvent.SESSION_TRACKING_END, sessionId).build());
        // Duration is the current time minus the session's start time, in milliseconds; a session
        // begun at 1000 and ended at 61000 reports 60000.
        this.sdk.publishEvent(new UserEvent(UserEvent.SESSION_TRACKING_DURATION, sessionId).setMilliseconds(System.currentTimeMillis() - session.sessionStart).build());
        // Clearing the session lets the next resume start a fresh one with a new id.
        session = null;
    }

    @Override
    public void run() {
        try {
            while (true) {
                Event event = queue.take();

                if (event.isStart) {
                    handleStartEvent(event.activity);
                } else {
                    handleStopEvent(event.activity);
                }
            }
        } catch (InterruptedException e) {
            // doing nothing and just terminate
        }
    }

    private synchronized void handleStartEvent(@NonNull Activity activity) {
        if (session == null) {
            startSession(activity);
        } else if (session.currentActivity != activity) {
            this.sdk.publishEvent(new UserEvent(UserEvent.SESSION_TRACKING_SWITCH, session.sessionId.toString(), session.currentActivity.getClass().getName(), activity.getClass().getName()).build());
            session.currentActivity = activity;
        }
    }

    private void handleStopEvent(@NonNull Activity activity) throws InterruptedException {
        synchronized (this) {
            // Pauses for an activity other than the current one are ignored.
            if (session == null || session.currentActivity != activity) {
                return;
            }
        }

        // Wait 3 sec if new activity will appear
        final Event event = queue.poll(3, TimeUnit.SECONDS);

        // The three-second wait runs outside the lock so shutdown is not held up, and the state is
        // checked again because it may have changed meanwhile. The event taken here is consumed: a
        // resume becomes a switch, while no event or a pause ends the session.
        synchronized (this) {
            if (session == null || session.currentActivity != activity) {
                return;
            }

            if (event == null || !event.isStart) {
                endSession();
            } else {
                this.sdk.publishEvent(new UserEvent(UserEvent.SESSION_TRACKING_SWITCH, session.sessionId.toString(), session.currentActivity.getClass().getName(), event.activity.getClass().getName()).build());
                session.currentActivity = event.activity;
            }
        }
    }

    private static class Event {

        @NonNull
        private final Activity activity;

        private final boolean isStart;

        private Event(@NonNull Activity activity, boolean isStart) {
            this.activity = activity;
            this.isStart = isStart;
        }
    }

    private static class Session {

        @NonNull
        private final UUID sessionId;

        private final long sessionStart;

        /**
         * Related only for an activity which is in foreground
         */
        @NonNull
        private Activity currentActivity;

        private Session(@NonNull Activity currentActivity) {
            this.sessionId = UUID.randomUUID();
            this.sessionStart = System.currentTimeMillis();
            this.currentActivity = currentActivity;
        }
    }

}
