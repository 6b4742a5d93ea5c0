/*
 * Runs IMDao and UserDao against the Room database behind DatabaseHelper. Every database call goes
 * through db(), which runs the function via doDB on one worker thread and rethrows the worker's
 * exception unwrapped. setUp initialises Utils and then empties all tables, so each test starts
 * from no rows. The first two tests check conflict handling, lookups by id lists, update and
 * delete matching, paging, and how constraint errors are wrapped. The third test reads through
 * IMProxy, whose results must follow the order of the requested ids.
 */
package com.evdarex.datacenter.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.dao.IMDao;
import com.evdarex.datacenter.db.dao.UserDao;
import com.evdarex.datacenter.db.entity.TIM;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.proxy.IMProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The hand-written DAOs against the real Room database, reached through DatabaseHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    /** Room refuses queries on the main thread, which is the test thread here. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        // As the application does at start; Utils must first be set up on the main thread.
        Utils.init(RuntimeEnvironment.getApplication());
        // The helper is a process singleton, so rows would otherwise carry over between tests.
        db(db -> {
            // clearAllTables runs inside db() so that it happens on the worker thread; the lambda
            // returns null only to give DBFunction a result.
            db.clearAllTables();
            return null;
        });
    }

    @Test
    public void imDaoKeepsOneImIdPerUserAndFindsRows() throws Exception {
        // Seeds user 1 with "a" and user 2 with "b" through the list overload; the later
        // assertions depend on exactly these two rows.
        db(db -> db.imDao().insert(Arrays.asList(tim(1, "a"), tim(2, "b"))));

        // IGNORE keeps the stored row; REPLACE swaps the user's imId.
        assertEquals(-1L, (long) db(db -> db.imDao().insertIgnore(tim(1, "x"))));
        // User 1 still reads "a", which confirms that the -1 from insertIgnore meant nothing was
        // written.
        assertEquals("a", db(db -> db.imDao().selectByUserId(1)).getImId());
        assertTrue(db(db -> db.imDao().insert(tim(1, "c"))) > 0);
        // Asking for users 1, 2 and 3 gives two rows: an id without a row is just absent, and
        // replacing user 1 did not leave a second row.
        List<TIM> byUsers = db(db -> db.imDao().selectByUserIds(Arrays.asList(1L, 2L, 3L)));
        assertEquals(2, byUsers.size());
        assertEquals("c", db(db -> db.imDao().selectByUserId(1)).getImId());

        // Compared as sets, so order is not checked; filterUserIds keeps only the requested ids
        // that have rows, dropping 3.
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L)),
                new HashSet<>(db(db -> db.imDao().filterUserIds(Arrays.asList(3L, 2L, 1L)))));
        // "zz" matches no imId, so only user 2's row comes back.
        List<TIM> byIm = db(db -> db.imDao().selectByIMIds(Arrays.asList("b", "zz")));
        assertEquals(1, byIm.size());
        assertEquals(2L, byIm.get(0).getUserId());

        // Update and delete match on both columns.
        assertEquals(1, (int) db(db -> db.imDao().update(tim(2, "b"))));
        // Same userId with a different imId changes nothing, and the same holds for delete on the
        // next line; only the exact pair is removed.
        assertEquals(0, (int) db(db -> db.imDao().update(tim(2, "q"))));
        assertEquals(0, (int) db(db -> db.imDao().delete(tim(2, "q"))));
        assertEquals(1, (int) db(db -> db.imDao().delete(tim(2, "b"))));
        // Several DAO calls share one db() call: deleteIMId removes user 1's "c" row, and user 5
        // is inserted and then removed by userId, so none of users 1, 2 or 5 remain.
        db(db -> {
            IMDao dao = db.imDao();
            dao.deleteIMId("c");
            dao.insert(tim(5, "e"));
            dao.deleteByUserId(5);
            return null;
        });
        assertTrue(db(db -> db.imDao().selectByUserIds(Arrays.asList(1L, 2L, 5L))).isEmpty());

        // A NOT NULL violation comes back as DatabaseException.
        try {
            // A null imId breaks the column's NOT NULL rule; fail() is reached only if insert does
            // not throw.
            db(db -> db.imDao().insert(tim(6, null)));
            fail();
        } catch (DatabaseException expected) {
            // db() unwraps the ExecutionException, so the DatabaseException is caught here
            // directly, with the database layer's error as its cause.
            assertTrue(expected.getCause() instanceof RuntimeException);
        }
    }

    @Test
    public void userDaoStoresReplacesPagesAndDeletes() throws Exception {
        TUser full = user(1, "Ann");
        full.setBirthday(946684800000L);
        full.setStar(3);
        full.setIsCertified(true);
        full.setCharmLvl(7);
        db(db -> db.userDao().insert(Arrays.asList(full, user(2, "Bob"), user(3, "Cid"))));
        // Compared with TUser's equals, so birthday, star, certification and charm level must all
        // survive the round trip.
        assertEquals(full, db(db -> db.userDao().selectByUserId(1)));
        TUser bob = db(db -> db.userDao().selectByUserId(2));
        // Users built with only an id and a nickname read back null for the optional fields, not
        // zero.
        assertNull(bob.getBirthday());
        assertNull(bob.getStar());

        assertEquals(-1L, (long) db(db -> db.userDao().insertIgnore(user(2, "Other"))));
        assertEquals("Bob", db(db -> db.userDao().selectByUserId(2)).getNickName());
        db(db -> db.userDao().insert(user(2, "Bobby")));
        assertEquals("Bobby", db(db -> db.userDao().selectByUserId(2)).getNickName());

        TUser changed = user(3, "Cy");
        changed.setRemark("friend");
        // update matches on userId and overwrites the whole row, so the stored row then equals
        // changed, remark included; user 9 has no row and gives 0.
        assertEquals(1, (int) db(db -> db.userDao().update(changed)));
        assertEquals(changed, db(db -> db.userDao().selectByUserId(3)));
        assertEquals(0, (int) db(db -> db.userDao().update(user(9, "Nobody"))));

        // With three rows, a first argument of 2 from a start of 0 gives 2 rows, and from a start
        // of 2 gives the remaining 1.
        assertEquals(2, db(db -> db.userDao().selectByPage(2, 0)).size());
        assertEquals(1, db(db -> db.userDao().selectByPage(2, 2)).size());
        assertEquals(new HashSet<>(Arrays.asList(1L, 3L)),
                new HashSet<>(db(db -> db.userDao().filterUserIds(Arrays.asList(3L, 9L, 1L)))));
        assertEquals(2, db(db -> db.userDao().selectByUserIds(Arrays.asList(2L, 3L, 9L))).size());

        // The null nicknames show that delete matches on userId alone; users 1 and 2 exist and 9
        // does not, so the count is 2.
        assertEquals(2, (int) db(db -> {
            UserDao dao = db.userDao();
            return dao.delete(Arrays.asList(user(1, null), user(2, null), user(9, null)));
        }));
        assertNull(db(db -> db.userDao().selectByUserId(1)));
        // Only user 3 is left, and a first argument of -1 returns every row.
        assertEquals(1, db(db -> db.userDao().selectByPage(-1, 0)).size());
    }

    @Test
    public void imProxyLinesUpResultsWithTheRequestedIds() throws Exception {
        db(db -> db.imDao().insert(Arrays.asList(tim(1, "a"), tim(2, "b"))));

        // getByIMIds answers a Single; blockingGet waits on the test thread.
        List<TIM> ims = IMProxy.getInstance().getByIMIds(Arrays.asList("b", "none", "a")).blockingGet();

        // One slot per requested id, in request order: "b" gives user 2, "none" leaves a null
        // slot, and "a" gives user 1.
        assertEquals(3, ims.size());
        assertEquals(2L, ims.get(0).getUserId());
        assertNull(ims.get(1));
        assertEquals(1L, ims.get(2).getUserId());
    }

    private static <T> T db(DatabaseHelper.DBFunction<T> function) throws Exception {
        try {
            // get() blocks until the worker finishes, so the calls stay sequential and each test
            // reads its own writes.
            return WORKER.submit(() -> DatabaseHelper.getInstance().doDB(function)).get();
        } catch (ExecutionException e) {
            // The worker's exception is thrown again as itself, so callers can catch
            // DatabaseException; any other cause is rethrown as an Error.
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw (Error) e.getCause();
        }
    }

    private static TIM tim(long userId, String imId) {
        TIM tim = new TIM();
        tim.setUserId(userId);
        tim.setImId(imId);
        return tim;
    }

    private static TUser user(long userId, String nickName) {
        TUser user = new TUser();
        user.setUserId(userId);
        user.setNickName(nickName);
        return user;
    }
}
