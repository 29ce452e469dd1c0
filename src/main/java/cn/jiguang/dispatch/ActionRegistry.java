/*
 * Keeps process-wide tables that map an id to a JAction or JActionExtra created by reflection, and
 * to an ActionDispatcher that is announced to JCoreManager once per id. A caller registers an id
 * with an implementation class name, which adds a dispatcher entry and instantiates the class.
 * Later lookups by id return the stored object or null. Actions and extras share one dispatcher
 * table, so an id registered as both gets a single dispatcher.
 */
package cn.jiguang.dispatch;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.JAction;
import cn.jiguang.api.JActionExtra;
import cn.jiguang.api.JCoreManager;

import java.util.HashMap;

public class ActionRegistry {
    private static final Object lock = new Object();
    /**
     * Filled by both register methods before they try to instantiate the implementation, so an id
     * keeps its dispatcher even when instantiation fails.
     */
    public static HashMap<String, ActionDispatcher> dispatchers = new HashMap<String, ActionDispatcher>();
    /**
     * Holds only objects that were created and proved to be a JAction; the first successful
     * registration for an id wins.
     */
    public static HashMap<String, JAction> actions = new HashMap<String, JAction>();
    public static HashMap<String, JActionExtra> actionExtras = new HashMap<String, JActionExtra>();

    private ActionRegistry() {
    }

    /**
     * The holder class is initialised on the first call, so the single instance is created lazily
     * by class initialisation.
     */
    public static ActionRegistry getInstance() {
        return ActionRegistry.SingletonHolder.instance;
    }

    /**
     * Get action from actions.
     *
     * @param actionId String
     * @return JAction
     */
    public JAction getAction(String actionId) {
        JAction action = null;

        if (actions.containsKey(actionId)) {
            action = actions.get(actionId);
        }
        return action;
    }

    /**
     * Logs the call, then stops when actionImpl is null or empty. Otherwise it ensures a
     * dispatcher exists for the id and, if no action is stored yet, creates one through the
     * class's no-argument constructor. A later call for the same id with another class name
     * changes nothing.
     */
    public void registerAction(String actionId, String actionImpl) {
        String tag = XorStringCodec._se_v1("").intern();

        Logger2.verbose(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(actionId)
                .append(XorStringCodec._se_v1("").intern()).append(actionImpl).toString());

        if (!TextUtils.isEmpty(actionImpl)) {
            if (!dispatchers.containsKey(actionId)) {
                ActionDispatcher dispatcher = new ActionDispatcher();
                // JCoreManager receives the dispatcher class name, not the instance just built;
                // the instance stays in dispatchers.
                JCoreManager
                        .addDispatchAction(actionId, ActionDispatcher.class.getCanonicalName());

                dispatchers.put(actionId, dispatcher);
            }
            if (!actions.containsKey(actionId)) {
                try {
                    Object object = Class.forName(actionImpl).newInstance();
                    // An object of any other type is dropped without a log entry.
                    if (object instanceof JAction) {
                        actions.put(actionId, (JAction) object);
                    }
                } catch (Throwable e) {
                    Logger2.warnLocal(tag,
                            new StringBuilder(XorStringCodec._se_v1("").intern()).append(actionImpl)
                                    .append(XorStringCodec._se_v1("").intern()).append(e).toString());
                }
            }
        }
    }

    /**
     * Get action extra from actionExtras.
     *
     * @param extraId String
     * @return JActionExtra
     */
    public JActionExtra getActionExtra(String extraId) {
        JActionExtra extra = null;

        if (actionExtras.containsKey(extraId)) {
            extra = actionExtras.get(extraId);
        }
        return extra;
    }

    /**
     * Follows the same steps as registerAction, but checks for JActionExtra and stores the object
     * in actionExtras.
     */
    public void registerActionExtra(String extraId, String extraImpl) {
        String tag = XorStringCodec._se_v1("").intern();

        Logger2.verbose(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(extraId)
                .append(XorStringCodec._se_v1("").intern()).append(extraImpl).toString());

        if (!TextUtils.isEmpty(extraImpl)) {
            if (!dispatchers.containsKey(extraId)) {
                ActionDispatcher dispatcher = new ActionDispatcher();
                JCoreManager
                        .addDispatchAction(extraId, ActionDispatcher.class.getCanonicalName());

                dispatchers.put(extraId, dispatcher);
            }
            if (!actionExtras.containsKey(extraId)) {
                try {
                    Object object = Class.forName(extraImpl).newInstance();
                    if (object instanceof JActionExtra) {
                        actionExtras.put(extraId, (JActionExtra) object);
                    }
                } catch (Throwable e) {
                    Logger2.warnLocal(tag,
                            new StringBuilder(XorStringCodec._se_v1("").intern()).append(extraImpl)
                                    .append(XorStringCodec._se_v1("").intern()).append(e).toString());
                }

            }
        }
    }

    private static final class SingletonHolder {
        private static final ActionRegistry instance = new ActionRegistry();
    }
}
