/*
 * Robolectric tests of three message paths: a ModuleMsgDispatcher delivering to registered
 * IMessageHandlers, the global MsgDispatcher handing messages to an IMsgProcessor, and
 * AbstractController registration through ICompatibilityAutoRegister. Every fake appends a record
 * to log, so each test asserts the exact order and content of calls. Posted messages wait on the
 * main looper until idle advances it. rec appends "!" to any record made off the main looper, so
 * expected strings without it prove delivery on main. setUp re-inits the global dispatcher with
 * this instance's fakes before each test.
 */
package com.yy.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.yy.base.env.RuntimeContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private final List<String> log = new ArrayList<>();
    private final AbstractController ctl = new AbstractController() {
    };
    /**
     * Reports a handler for every id except 9, so only id 9 reaches callNotMsgHandler;
     * dispatchMessage logs "s" for sync and "p" for posted and returns "p" plus the id.
     */
    private final IMsgProcessor processor = new IMsgProcessor() {
        public boolean hasMsgHandler(int id) {
            return id != 9;
        }

        public void callNotMsgHandler(int id) {
            log.add("none" + id);
        }

        public Object dispatchMessage(Message m, boolean sync) {
            log.add(rec(sync ? "s" : "p", m));
            return "p" + m.what;
        }
    };
    private final ICompatibilityAutoRegister register = new ICompatibilityAutoRegister() {
        public void registerMessageController(int id, AbstractController c) {
            log.add("reg" + id + (c == ctl));
        }

        public void unRegisterMessageController(int id, AbstractController c) {
            log.add("unreg" + id + (c == ctl));
        }
    };
    /**
     * h1 handles id 1 only and is registered on the module in setUp.
     */
    private final H h1 = new H(1);
    private ModuleMsgDispatcher module;
    private MsgDispatcher global;

    private class H implements IMessageHandler {
        final List<Integer> ids;

        H(Integer... ids) {
            this.ids = Arrays.asList(ids);
        }

        public Collection<Integer> messages() {
            return ids;
        }

        public void handleMessage(Message m) {
            log.add(rec("h", m));
        }

        public Object handleMessageSync(Message m) {
            return "h" + m.what;
        }
    }

    /**
     * For who "h", id 1, args 2 and 3 and obj "x" this gives "h1/2/3/x"; the same call on a worker
     * thread gives "h1/2/3/x!".
     */
    private static String rec(String who, Message m) {
        boolean main = Looper.myLooper() == Looper.getMainLooper();
        return who + m.what + "/" + m.arg1 + "/" + m.arg2 + "/" + m.obj + (main ? "" : "!");
    }

    /**
     * idle(0) runs only messages already due; a positive value moves the looper clock forward and
     * runs whatever falls due in that time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * join makes the worker's call finish before the test asserts anything.
     */
    private static void inWorker(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.start();
        t.join();
    }

    @Before
    public void setUp() {
        // sIsDebuggable starts false so failed checks log rather than throw; tests that need
        // throwing set it themselves.
        RuntimeContext.sApplicationContext = RuntimeEnvironment.getApplication();
        RuntimeContext.sIsDebuggable = false;
        MsgDispatcher.init(processor, register);
        global = MsgDispatcher.getInstance();
        module = new ModuleMsgDispatcher();
        module.register(h1);
    }

    @After
    public void tearDown() {
        // Reset because sIsDebuggable is a static shared by every test in the run.
        RuntimeContext.sIsDebuggable = false;
    }

    @Test
    public void moduleMessageReachesItsHandlerOnMainLooper() {
        module.sendMessage(1, 2, 3, "x");
        assertTrue(log.isEmpty());
        idle(0);
        assertEquals(Arrays.asList("h1/2/3/x"), log);
    }

    @Test
    public void moduleDelayRemoveSyncUnregisterAndFallThrough() {
        // A 100 ms delay: nothing at 99 ms, delivered once the clock reaches 100.
        module.sendMessageDelayed(1, 0, 0, null, 100);
        idle(99);
        assertTrue(log.isEmpty());
        idle(1);
        assertEquals(Arrays.asList("h1/0/0/null"), log);
        module.sendMessageDelayed(1, 0, 0, null, 100);
        // Removing the pending id 1 cancels it, so the log still has one entry after 200 ms.
        module.removeMessages(1);
        idle(200);
        assertEquals(1, log.size());
        // With h1 registered, the sync send returns handleMessageSync's result and logs nothing.
        assertEquals("h1", module.sendMessageSync(Message.obtain(null, 1)));

        module.unregister(h1);
        module.sendMessage(1, 4, 5, "y");
        // After unregister, id 1 falls through to the processor; the sync call is logged at once
        // as "s1", ahead of the posted "p1" that only runs on idle.
        assertEquals("p1", module.sendMessageSync(Message.obtain(null, 1, 6, 7)));
        idle(0);
        assertEquals(Arrays.asList("h1/0/0/null", "s1/6/7/null", "p1/4/5/y"), log);
    }

    @Test
    public void duplicateIdThrowsOnlyWhenDebuggable() {
        // h2 claims id 1, which h1 already holds; without debuggable this registers anyway and h2
        // still gets id 2, while with debuggable registering id 1 again throws.
        H h2 = new H(2, 1);
        module.register(h2);
        module.sendMessage(2, 0, 0, null);
        idle(0);
        assertEquals(Arrays.asList("h2/0/0/null"), log);
        RuntimeContext.sIsDebuggable = true;
        assertThrows(IllegalStateException.class, () -> module.register(new H(1)));
    }

    @Test
    public void globalMessageFromWorkerIsDispatchedOnMain() throws InterruptedException {
        // The record has no "!", so a message sent from a worker thread is handled on the main
        // looper.
        inWorker(() -> MsgDispatcher.getInstance().sendMessage(4, 5, 6, "y"));
        idle(0);
        assertEquals(Arrays.asList("p4/5/6/y"), log);
    }

    @Test
    public void globalMessageFormsAndSync() {
        // Three send forms: id 7 is due at once, ids 10 and 11 after 50 ms, so only "p7" appears
        // at 49 ms; the sync id 12 is logged last as "s12".
        global.sendMessage(Message.obtain(null, 7, 8, 9, "z"));
        global.sendMessageDelayed(10, 1, 2, null, 50);
        global.sendMessageDelayed(Message.obtain(null, 11, 3, 4, "w"), 50);
        idle(49);
        assertEquals(Arrays.asList("p7/8/9/z"), log);
        idle(1);
        assertEquals("p12", global.sendMessageSync(Message.obtain(null, 12)));
        assertEquals(Arrays.asList("p7/8/9/z", "p10/1/2/null", "p11/3/4/w", "s12/0/0/null"), log);
    }

    @Test
    public void envSettingReportsIdWithoutHandlerAndStillDispatches() {
        RuntimeContext.sIsDebuggable = true;
        // With debuggable on, id 9 is reported through callNotMsgHandler at send time, so "none9"
        // comes before the posted "p4", yet id 9 is still dispatched.
        global.sendMessage(4, 0, 0, null);
        global.sendMessage(9, 0, 0, null);
        idle(0);
        assertEquals(Arrays.asList("none9", "p4/0/0/null", "p9/0/0/null"), log);
    }

    @Test
    public void controllerRegistrationReachesAutoRegister() {
        // ctl reaches the register fake with itself, so each record ends in "true".
        ctl.registerMessage(3);
        ctl.unRegisterMessage(3);
        assertEquals(Arrays.asList("reg3true", "unreg3true"), log);
    }

    @Test
    public void shouldThrowsWhenDebuggableElseLogsAndCallerGoesOn() throws InterruptedException {
        Object[] result = {"unset"};
        // A sync send from a worker returns null and writes one log under the "Should" tag, while
        // the message is still delivered later on the main looper.
        inWorker(() -> result[0] = module.sendMessageSync(Message.obtain(null, 1, 2, 3, "x")));
        assertNull(result[0]);
        assertEquals(1, ShadowLog.getLogsForTag("Should").size());
        idle(0);
        assertEquals(Arrays.asList("h1/2/3/x"), log);
        RuntimeContext.sIsDebuggable = true;
        // With debuggable on, each failed Should check throws IllegalStateException instead of
        // logging.
        assertThrows(IllegalStateException.class, () -> Should.beTrue(false, "b"));
        assertThrows(IllegalStateException.class, () -> Should.notNull(null));
        assertThrows(IllegalStateException.class, () -> Should.notNull(null, "n"));
    }
}
