/*
 * Sends SDK events to the listeners registered for each event type, delivering them on one
 * background thread. Listeners register for a fixed default set or for chosen events, stored in
 * filteredEventListeners keyed by event. publishEvent queues a task on notifierThread that gives a
 * fresh HDNotifierEvent to each listener of that type. Registration, removal and delivery all lock
 * the same map, so they never interleave. The class also starts the category tree fetch for the
 * logged-in user.
 */
package com.hyphenate.kefusdk.chat;

import com.hyphenate.kefusdk.HDDataCallBack;
import com.hyphenate.kefusdk.HDEventListener;
import com.hyphenate.kefusdk.HDNotifierEvent;
import com.hyphenate.kefusdk.entity.user.HDUser;
import com.hyphenate.kefusdk.utils.CategoryTreeUtils;
import com.hyphenate.kefusdk.utils.HDLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HDChatManager {
    private static final String TAG = HDChatManager.class.getSimpleName();
    private static HDChatManager instance = new HDChatManager();
    /**
     * One thread, so events are delivered one at a time in the order publishEvent queued them.
     */
    private ExecutorService notifierThread = Executors.newSingleThreadExecutor();

    /**
     * Maps event type to listener list; compound steps such as check-then-add run under a lock on
     * the map itself.
     */
    final Hashtable<HDNotifierEvent.Event, List<HDEventListener>> filteredEventListeners = new Hashtable<HDNotifierEvent.Event, List<HDEventListener>>();

    /**
     * add event listener
     * 
     * @param listener
     */
    public void addEventListener(HDEventListener listener) {
        if (listener == null) {
            return;
        }

        // A listener added this way gets only the event types in this array; other events need the
        // two-argument form.
        addEventListener(listener, new HDNotifierEvent.Event[] { HDNotifierEvent.Event.EventNewSession,
                HDNotifierEvent.Event.EventNewMessage, HDNotifierEvent.Event.EventAgentUserChange, HDNotifierEvent.Event.EventCurrentUserDelete,
                HDNotifierEvent.Event.EventVisitorWaitListChange, HDNotifierEvent.Event.EventRoleChangeToAdmin, HDNotifierEvent.Event.EventRoleChangeToAgent, HDNotifierEvent.Event.EventActivityCreate, HDNotifierEvent.Event.EventEnquiryChange,
                HDNotifierEvent.Event.EventShortcutMessageChange, HDNotifierEvent.Event.EventSessionClosed, HDNotifierEvent.Event.EventTransferSchedule, HDNotifierEvent.Event.EventTransferScheduleTimeout, HDNotifierEvent.Event.EventTransferScheduleDeny, HDNotifierEvent.Event.EventTransferScheduleAccept,
                HDNotifierEvent.Event.EventMaxSessionsChanged, HDNotifierEvent.Event.EventAttributesChange, HDNotifierEvent.Event.EventSessionClosedByAdmin, HDNotifierEvent.Event.EventSessionTransfered, HDNotifierEvent.Event.EventOptionChange,
                HDNotifierEvent.Event.EventTicketChange, HDNotifierEvent.Event.EventMonitorAlarm });
    }

    /**
     * add event listener with specified events
     * 
     * @param listener
     * @param events
     */
    public void addEventListener(HDEventListener listener, HDNotifierEvent.Event[] events) {
        // The whole loop holds the map lock, so delivery never sees a listener added to only some
        // of the events.
        synchronized (filteredEventListeners) {
            for (HDNotifierEvent.Event event : events) {
                addEventListener(listener, event);
            }
        }
    }

    /**
     * Called only with the map locked. A new type gets a list holding just this listener;
     * otherwise the listener goes to the front unless already present, so the most recently added
     * listener is called first.
     */
    private void addEventListener(HDEventListener listener, HDNotifierEvent.Event type) {
        if (!filteredEventListeners.containsKey(type)) {
            List<HDEventListener> listeners = new ArrayList<HDEventListener>();
            listeners.add(listener);
            filteredEventListeners.put(type, listeners);
        } else {
            List<HDEventListener> listeners = filteredEventListeners.get(type);
            if (!listeners.contains(listener)) {
                listeners.add(0, listener);
            }
        }
    }

    /**
     * remove event listener
     * 
     * @param listener
     */
    public void removeEventListener(HDEventListener listener) {
        if (listener == null) {
            return;
        }

        // Takes the listener out of every type's list; lists left empty stay in the map, so
        // containsType still reports those types.
        synchronized (filteredEventListeners) {
            Collection<List<HDEventListener>> listenerLists = filteredEventListeners.values();
            for (List<HDEventListener> listeners : listenerLists) {
                remove(listeners, listener);
            }
        }
    }

    private void remove(List<HDEventListener> evenList, HDEventListener listener) {
        Iterator<HDEventListener> iter = evenList.iterator();
        while (iter.hasNext()) {
            HDEventListener obj = iter.next();
            // Matches by identity, while addEventListener's duplicate check uses equals.
            if (obj == listener) {
                iter.remove();
            }
        }
    }

    private boolean containsType( HDNotifierEvent.Event type) {
        return filteredEventListeners.containsKey(type);
    }

    /**
     * Returns at once: true when a list exists for the event and delivery was queued, even if that
     * list is empty, and false otherwise.
     */
    boolean publishEvent(final HDNotifierEvent.Event event, final Object obj) {
        HDLog.d(TAG, "publish event, event type: " + event.toString());

        if (containsType(event)) {
            notifierThread.submit(new Runnable() {
                public void run() {
                    // Listeners are called while the map lock is held, so a listener that adds or
                    // removes listeners from another thread waits until delivery finishes. They
                    // are called from a copy of the list, so one that adds or removes listeners
                    // itself changes who gets the next event, not this one.
                    synchronized (filteredEventListeners) {
                        // Checked again inside the task, because clear may have run between
                        // queuing and running.
                        if (containsType(event)) {
                            List<HDEventListener> filterListeners = filteredEventListeners.get(event);
                            if (filterListeners != null) {
                                Iterator<HDEventListener> iter = new ArrayList<HDEventListener>(filterListeners).iterator();
                                publishEvent(iter, event, obj);
                            }
                        }
                    }
                }
            });
            return true;
        }
        return false;
    }

    private void publishEvent(Iterator<HDEventListener> iter, HDNotifierEvent.Event event, Object obj) {
        // publish event to listeners
        while (iter.hasNext()) {
            // A new event object for each listener, so a change one listener makes to it does not
            // reach the next.
            HDNotifierEvent hdEvent = new HDNotifierEvent();
            hdEvent.setEventData(obj);
            hdEvent.setEvent(event);
            HDEventListener listener = iter.next();
            if (listener != null) {
                try {
                    listener.onEvent(hdEvent);
                } catch (RuntimeException e) {
                    // A failing listener is logged, and the others still get the event.
                    HDLog.e(TAG, "listener failed on " + event + ": " + e);
                }
            }
        }
    }


    /**
     * Removes every listener; delivery tasks that run afterwards find no list and deliver nothing.
     */
    public void clear() {
        filteredEventListeners.clear();
    }

    /**
     * Fetches the current tenant's session category tree and saves it.
     */
    public void asyncGetCategoryTree() {
        // Does nothing when no user is logged in; a failed request is only logged.
        HDUser loginUser = HDClient.getInstance().getCurrentUser();
        if (loginUser == null) {
            return;
        }
        EMRequestManager.getInstance().asyncGetCategoryTree(loginUser.getTenantId(), new HDDataCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                CategoryTreeUtils.getInstance().saveCategoryTree(CategoryTreeUtils.getInstance().getAllEntities(value));
            }

            @Override
            public void onError(int error, String errorMsg) {
                HDLog.e(TAG, "asyncGetCategoryTree error:" + errorMsg);
            }
        });
    }

    /**
     * Returns the instance created when the class loads.
     */
    public static synchronized HDChatManager getInstance() {
        return instance;
    }
}
