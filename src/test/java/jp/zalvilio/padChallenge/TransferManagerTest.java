/*
 * Drives TransferManager against a GameServer serving a per-test temporary folder over HTTP, with
 * Robolectric supplying an AppDelegate activity for its constructor. Transfer tests start the
 * manager, allocate slots and enqueue items. They then poll until nothing is active and compare
 * both folders byte for byte with regenerated data. The other tests never start the engine and
 * read slots, the active count and the rate figures right after enqueueing, one of them under a
 * fake clock.
 */
package jp.zalvilio.padChallenge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class TransferManagerTest
{
	/**
	 * Gives each test fresh server and device folders and deletes them afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Path served;
	private File device;
	private GameServer server;
	private AppDelegate app;

	@Before
	public void setUp() throws Exception
	{
		served = folder.newFolder("server").toPath();
		device = folder.newFolder("device");
		// Port 0 lets the system pick a free port; url() asks the server which one it got.
		server = new GameServer(served, 0);
		// setup() takes the activity through create, start and resume before the manager is built
		// on it.
		app = Robolectric.buildActivity(AppDelegate.class).setup().get();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private String url(String name)
	{
		return "http://127.0.0.1:" + server.port() + "/" + name;
	}

	private static byte[] bytes(int size)
	{
		byte[] data = new byte[size];
		// Seeding with the size makes the content depend on size alone, so bytes(123) returns the
		// same 123 bytes on every call and the checks can rebuild exactly what was written.
		new Random(size).nextBytes(data);
		return data;
	}

	private TransferManager started() throws InterruptedException
	{
		TransferManager tm = new TransferManager(app);
		tm.start();
		// Waits, with no time limit, until the running flag is set, so items enqueued afterwards
		// meet a started engine.
		while (!tm.running)
			Thread.sleep(10);
		return tm;
	}

	/** Polls as the engine does until nothing is active; each figure stays in range meanwhile. */
	private static void waitDone(TransferManager tm) throws InterruptedException
	{
		// Gives up after 400 polls of 50 ms, about 20 s; the check below then fails if anything is
		// still active.
		for (int i = 0; (i < 400) && (tm.getActiveItems() > 0); i++)
		{
			assertTrue(tm.inFlight <= 4);
			assertTrue(tm.getRatePercent() >= 0 && tm.getRatePercent() <= 100);
			Thread.sleep(50);
		}
		assertEquals(0, tm.getActiveItems());
		// When idle this reads 0, whereas a manager holding items that have moved nothing reads
		// 100.
		assertEquals(0, tm.getRatePercent());
	}

	@Test
	public void movesSeveralFilesBothWays() throws Exception
	{
		// Six items, more than the four that may be in flight at once, with sizes from 1 byte to
		// 200000.
		int[] sizes = {200000, 70000, 1, 30000, 5000, 123};
		TransferManager tm = started();
		tm.allocateSlots(sizes.length);
		for (int i = 0; i < sizes.length; i++)
		{
			File local = new File(device, "file" + i);
			// Even items are downloaded, odd ones uploaded.
			Files.write(i % 2 == 0 ? served.resolve("file" + i) : local.toPath(), bytes(sizes[i]));
			// The direction argument i % 2 matches the side the file was written to: 0 downloads
			// it, 1 uploads it.
			tm.enqueueItem(i, i % 2, local.getPath(), url("file" + i), sizes[i], 0, sizes[i]);
		}
		// Every item counts as active as soon as it is enqueued.
		assertEquals(sizes.length, tm.getActiveItems());
		waitDone(tm);
		for (int i = 0; i < sizes.length; i++)
			assertArrayEquals(bytes(sizes[i]), Files.readAllBytes(new File(device, "file" + i).toPath()));
		for (int i = 0; i < sizes.length; i++)
			assertArrayEquals(bytes(sizes[i]), Files.readAllBytes(served.resolve("file" + i)));
		tm.releaseSlots();
	}

	@Test
	public void missingFileIsTriedAgain() throws Exception
	{
		TransferManager tm = started();
		tm.allocateSlots(1);
		// Nothing named late is served yet, so the first download gets a 404.
		tm.enqueueItem(0, 0, new File(device, "late").getPath(), url("late"), 100, 0, 100);
		TransferItem item = tm.slots[0];
		// Waits up to 200 polls of 10 ms for the slot to record an attempt time.
		for (int i = 0; (i < 200) && (item.lastAttemptTime == 0.0); i++)
			Thread.sleep(10);
		assertTrue("the 404 put it back for another try", item.lastAttemptTime > 0.0);
		// Only now does the file exist, so the retry must fetch it within waitDone's limit.
		Files.write(served.resolve("late"), bytes(100));
		waitDone(tm);
		assertArrayEquals(bytes(100), Files.readAllBytes(new File(device, "late").toPath()));
	}

	@Test
	public void slotsAllocatedRightAfterStartAreKept() throws Exception
	{
		TransferManager tm = new TransferManager(app);
		tm.start();
		// Slots are allocated without waiting for the running flag, and they must survive the
		// engine starting up.
		tm.allocateSlots(1);
		Files.write(served.resolve("first"), bytes(10));
		tm.enqueueItem(0, 0, new File(device, "first").getPath(), url("first"), 10, 0, 10);
		waitDone(tm);
		assertArrayEquals(bytes(10), Files.readAllBytes(new File(device, "first").toPath()));
	}

	@Test
	public void itemsWithoutAFreeSlotAreDropped()
	{
		TransferManager tm = new TransferManager(app);
		// With no slots allocated, the item is dropped.
		tm.enqueueItem(0, 0, "a", url("a"), 10, 0, 10);
		assertEquals(0, tm.getActiveItems());
		tm.allocateSlots(1);
		tm.enqueueItem(0, 0, "a", url("a"), 10, 0, 10);
		// The single slot already holds a, so b is dropped.
		tm.enqueueItem(1, 0, "b", url("b"), 10, 0, 10);
		assertEquals(1, tm.getActiveItems());
		assertEquals("a", tm.slots[0].path);
	}

	@Test
	public void rateAndSpeedFromTheItems()
	{
		// A one-element array lets the anonymous subclass read a clock that the test moves; the
		// manager is never started, so only the test changes the slots.
		double[] now = {1000.0};
		TransferManager tm = new TransferManager(app)
		{
			@Override
			double nowSeconds()
			{
				return now[0];
			}
		};
		tm.allocateSlots(3);
		tm.enqueueItem(0, 0, "a", url("a"), 1000, 0, 1000);
		tm.enqueueItem(1, 0, "b", url("b"), 3000, 0, 3000);
		assertEquals("nothing moved yet", 100, tm.getRatePercent());
		assertEquals(1000, tm.updateRate());
		assertEquals(-1.0F, tm.averageSpeed(), 0.0F);
		// Slot 0 is done with its 1000 bytes and slot 1 is half done, 1500 of 3000.
		tm.slots[0].finished = true;
		tm.slots[1].progress = 0.5F;
		now[0] = 1010.0;
		// 2500 of 4000 bytes in 10 s: 250 B/s, with 1500 bytes left.
		assertEquals(375, tm.updateRate());
		// 1500 of 4000 bytes left is 37.5 percent, rounded to 38.
		assertEquals(38, tm.getRatePercent());
		// The finished slot no longer counts as active.
		assertEquals(1, tm.getActiveItems());
		assertEquals(6.0F, tm.averageSpeed(), 0.0001F);
	}
}
