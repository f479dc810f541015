/*
 * Drives ArchiveImpl against a StandIn started fresh for each test, so every test begins with no
 * archives. The tests cover counting, listing and walking archives, and creating, appending and
 * removing them. They also cover moving the active mark, reading and updating header pages, and
 * the background maintenance jobs. Job tests start a job, then poll queryBigJob through done()
 * until its progress reaches 100. A second ArchiveImpl on standIn.ro() checks that creation is
 * refused before anything changes.
 */
package com.fenmevex.service.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.model.GoldenArchiveData;
import com.fenmevex.api.model.GoldenArchivePerfData;
import com.fenmevex.api.model.GoldenHeaderPage;
import com.fenmevex.enums.ArchiveState;
import com.fenmevex.enums.RtdbBigJobName;
import com.fenmevex.enums.RtdbProcessName;
import com.fenmevex.model.ArchiveEntity;
import com.fenmevex.model.HeaderPage;
import com.fenmevex.model.RtdbBigJob;
import com.lorrilio.api.impl.GoldenArchivesImpl;
import java.security.InvalidParameterException;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandIn;

/**
 * Archive files through the service ArchiveImpl, which drives GoldenArchivesImpl.
 */
class ArchiveImplTest {

	/**
	 * Every big job in these tests is queried and cancelled under the historian process.
	 */
	private static final RtdbProcessName HIS = RtdbProcessName.PROCESS_HISTORIAN;
	private StandIn standIn;
	private ArchiveImpl svc;

	@BeforeEach
	void start() throws Exception {
		standIn = new StandIn();
		svc = new ArchiveImpl(standIn.sa());
	}

	@AfterEach
	void stop() throws Exception {
		standIn.close();
	}

	/** Waits for the historian process's big job to finish and returns it. */
	private RtdbBigJob done() throws Exception {
		RtdbBigJob job = svc.queryBigJob(HIS);
		// Polls at most 200 times, 10 ms apart, so about 2 s. The last job read is returned even
		// if it never reached 100, and the caller's assertion then shows which job ran.
		for (int i = 0; i < 200 && job.getProgress() < 100; i++) {
			Thread.sleep(10);
			job = svc.queryBigJob(HIS);
		}
		return job;
	}

	@Test
	void countListAndIterate() throws Exception {
		assertEquals(0, svc.getArchiveCount());
		for (String f : new String[] { "a.rdf", "b.rdf", "丙.rdf" }) {
			// The path is given with a backslash, and the same folder is reused for all three
			// names, including a non-ASCII one.
			svc.createArchive("D:\\arc", f, 1);
		}
		assertEquals(3, svc.getArchiveCount());
		List<GoldenArchiveData> all = svc.getArchives();
		// The backslash path is expected back as "D:/arc", so lookups made later must use the
		// forward-slash form.
		assertEquals("D:/arc", all.get(2).getPath());
		assertEquals("丙.rdf", all.get(2).getFile());
		ArchiveEntity a = svc.getFirstArchive();
		// The first archive created is the active one.
		assertEquals(ArchiveState.ARCHIVE_ACTIVED, a.getState());
		StringBuilder seen = new StringBuilder(a.getFile());
		// Walks the list by handing back the previous entry's path and file; null marks the end.
		while ((a = svc.getNextArchive(a.getPath(), a.getFile())) != null) {
			seen.append(',').append(a.getFile()).append(':').append(a.getState());
		}
		// Only the first name is written without a state, so the string records that every later
		// archive is ARCHIVE_NORMAL.
		assertEquals("a.rdf,b.rdf:ARCHIVE_NORMAL,丙.rdf:ARCHIVE_NORMAL", seen.toString());
	}

	@Test
	void createRangedAppendRemoveAndRefusedInput() throws Exception {
		// Dates are given in milliseconds, and the header reports seconds: 1,000,000 ms becomes
		// begin 1000, and 2,000,000 ms becomes end 2000.
		assertTrue(svc.createRangedArchive("/arc", "r.rdf", 2, new Date(1000_000L), new Date(2000_000L)));
		assertTrue(svc.appendArchive("/old", "f.rdf", ArchiveState.ARCHIVE_FROZEN));
		HeaderPage r = svc.getArchiveInfo("/arc", "r.rdf", 0);
		assertEquals(1000, r.getBegin());
		assertEquals(2000, r.getEnd());
		// The appended file follows the ranged one and keeps the ARCHIVE_FROZEN state it was
		// appended with.
		assertEquals(ArchiveState.ARCHIVE_FROZEN, svc.getNextArchive("/arc", "r.rdf").getState());
		// A second create under the same path and name is refused with the server's message, which
		// means the file already exists.
		Exception e = assertThrows(Exception.class, () -> svc.createArchive("/arc", "r.rdf", 1));
		assertEquals("存档文件已存在", e.getMessage());
		// After removal only the appended f.rdf remains, so it becomes the first archive.
		assertTrue(svc.removeArchive("/arc", "r.rdf"));
		assertEquals(1, svc.getArchiveCount());
		assertEquals("f.rdf", svc.getFirstArchive().getFile());
		// Walking from an unknown archive fails with the message saying the file does not exist,
		// instead of returning null.
		assertEquals("存档文件不存在", assertThrows(Exception.class, () -> svc.getNextArchive("/nowhere", "x.rdf")).getMessage());
		// 参数错误在发送前就被拒绝
		GoldenArchivesImpl ga = new GoldenArchivesImpl(svc.getConnection());
		// A null path, a capacity of 0, missing dates or ARCHIVE_NONE are each expected to throw
		// InvalidParameterException. The count check that follows confirms none of them created
		// anything.
		assertThrows(InvalidParameterException.class, () -> ga.createArchive(null, "x.rdf", 1));
		assertThrows(InvalidParameterException.class, () -> svc.createArchive("/arc", "x.rdf", 0));
		assertThrows(InvalidParameterException.class, () -> svc.createRangedArchive("/arc", "x.rdf", 0, null, null));
		assertThrows(InvalidParameterException.class, () -> svc.appendArchive("/arc", "x.rdf", ArchiveState.ARCHIVE_NONE));
		assertEquals(1, svc.getArchiveCount());
	}

	@Test
	void shiftAndReactiveMoveTheActiveArchive() throws Exception {
		svc.createArchive("/arc", "a.rdf", 1);
		svc.createArchive("/arc", "b.rdf", 1);
		// Shifting moves the active mark from a.rdf to the archive after it.
		assertTrue(svc.shiftActived());
		assertEquals(ArchiveState.ARCHIVE_NORMAL, svc.getFirstArchive().getState());
		assertEquals(ArchiveState.ARCHIVE_ACTIVED, svc.getNextArchive("/arc", "a.rdf").getState());
		// With the last archive already active, a second shift returns false.
		assertFalse(svc.shiftActived());
		// reactiveArchive hands the mark back to a named archive, here the first one.
		assertTrue(svc.reactiveArchive("/arc", "a.rdf"));
		assertEquals(ArchiveState.ARCHIVE_ACTIVED, svc.getFirstArchive().getState());
	}

	@Test
	void headerPagesAndUpdate() throws Exception {
		// Capacities 64 and 32 are read back below as rated capacities. page_size 4 and db_ver 2
		// are the values expected for a newly created file.
		svc.createArchive("/arc", "a.rdf", 64);
		svc.createArchive("/arc", "b.rdf", 32);
		HeaderPage a = svc.getArchiveInfo("/arc", "a.rdf", 0);
		assertEquals("a.rdf", a.getFile_name());
		assertEquals(64, a.getRated_capacity());
		assertEquals(2, a.getDb_ver());
		assertTrue(a.getCreate_time() > 0);
		assertEquals(1, a.getIs_main());
		assertEquals(4, a.getPage_size());
		// The new arguments are rated capacity 128, extended capacity 16, auto merge and auto
		// arrange. capacity is expected to stay at the 32 given at creation.
		assertTrue(svc.updateArchive("/arc", "b.rdf", 128, 16, true, true));
		GoldenHeaderPage[] pages = svc.getArchivesInfo(new String[] { "/arc", "/arc" }, new String[] { "a.rdf", "b.rdf" });
		// a.rdf was never updated, so its auto_merge flag is still 0.
		assertEquals(0, pages[0].getAuto_merge());
		assertEquals(128, pages[1].getRated_capacity());
		assertEquals(16, pages[1].getEx_capacity());
		assertEquals(32, pages[1].getCapacity());
		assertEquals(1, pages[1].getAuto_merge());
		assertEquals(1, pages[1].getAuto_arrange());
	}

	@Test
	void maintenanceJobsChangeTheArchive() throws Exception {
		svc.createArchive("/arc", "a.rdf", 1);
		// o.rdf is appended rather than created, and is read below with db_ver 1, which
		// convertIndex later raises to 2.
		svc.appendArchive("/old", "o.rdf", ArchiveState.ARCHIVE_NORMAL);
		assertTrue(svc.mergeArchive("/arc", "a.rdf"));
		assertEquals(RtdbBigJobName.BIG_JOB_MERGE, done().getJob());
		assertTrue(svc.arrangeArchive("/arc", "a.rdf"));
		assertEquals(RtdbBigJobName.BIG_JOB_ARRANGE, done().getJob());
		// The file name is matched with its case, so "a.RDF" is not found and reindexArchive
		// returns false without starting a job.
		assertFalse(svc.reindexArchive("/arc", "a.RDF"));
		assertTrue(svc.reindexArchive("/arc", "a.rdf"));
		assertEquals(RtdbBigJobName.BIG_JOB_REINDEX, done().getJob());
		// Backing up to /bak leaves a copy there whose backup_time equals the source's.
		assertTrue(svc.backupArchive("/arc", "a.rdf", "/bak"));
		assertEquals(RtdbBigJobName.BIG_JOB_BACKUP, done().getJob());
		HeaderPage a = svc.getArchiveInfo("/arc", "a.rdf", 0);
		assertEquals(1, a.getMerged());
		assertEquals(1, a.getArranged());
		assertTrue(a.getMerge_time() > 0 && a.getArrange_time() > 0 && a.getReindex_time() > 0 && a.getBackup_time() > 0);
		assertEquals(a.getBackup_time(), svc.getArchiveInfo("/bak", "a.rdf", 0).getBackup_time());
		assertEquals(1, svc.getArchiveInfo("/old", "o.rdf", 0).getDb_ver());
		assertTrue(svc.convertIndex("/old", "o.rdf"));
		assertEquals(RtdbBigJobName.BIG_JOB_CONVERT_INDEX, done().getJob());
		assertEquals(2, svc.getArchiveInfo("/old", "o.rdf", 0).getDb_ver());
		// After the move, the only created archive is listed under its new path.
		assertTrue(svc.moveArchive("a.rdf", "/arc", "/new"));
		assertEquals("/new", svc.getFirstArchive().getPath());
	}

	@Test
	void bigJobQueryCancelStatusAndPerfData() throws Exception {
		// The large capacity keeps the merge running long enough for it to be seen mid-way and
		// then cancelled.
		svc.createArchive("/arc", "big.rdf", 100000);
		svc.getArchiveInfo("/arc", "big.rdf", 0);
		svc.mergeArchive("/arc", "big.rdf");
		// A second job on the same process is refused with false while the merge is still busy.
		assertFalse(svc.ReindexArchive("/arc", "big.rdf"));
		RtdbBigJob job = svc.queryBigJob(HIS);
		assertEquals(RtdbBigJobName.BIG_JOB_MERGE, job.getJob());
		assertEquals("/arc", job.getPath());
		assertEquals("big.rdf", job.getFile());
		assertEquals(ArchiveState.ARCHIVE_ACTIVED, job.getState());
		assertTrue(job.getProgress() < 100);
		assertEquals(0, job.getEnd_time().getTime());
		// getArchivesStatus is a bit mask with one bit per busy process, here bit HIS.getNum().
		assertEquals(1L << HIS.getNum(), svc.getArchivesStatus());
		assertTrue(svc.cancelBigJob(HIS));
		job = svc.queryBigJob(HIS);
		// A cancelled job keeps its partial progress but gains an end time, and the status bit
		// clears.
		assertTrue(job.getProgress() < 100 && job.getEnd_time().getTime() > 0);
		assertEquals(0, svc.getArchivesStatus());
		// The merge did not finish, so the merged flag stays 0.
		assertEquals(0, svc.getArchiveInfo("/arc", "big.rdf", 0).getMerged());
		// Once nothing is running, a second cancel throws.
		assertThrows(Exception.class, () -> svc.cancelBigJob(HIS));
		assertNull(svc.queryBigJob(RtdbProcessName.PROCESS_EQUATION));
		List<GoldenArchivePerfData> perf = svc.getArchivesPerfData(new String[] { "/arc" }, new String[] { "big.rdf" });
		// These are the read and write counts expected for big.rdf after the calls above.
		assertEquals(2, perf.get(0).getRead_count());
		assertEquals(1, perf.get(0).getWrite_count());
	}

	@Test
	void readOnlyUserIsRefusedBeforeCreate() throws Exception {
		ArchiveImpl ro = new ArchiveImpl(standIn.ro());
		assertThrows(NoAuthorityException.class, () -> ro.createArchive("/arc", "a.rdf", 1));
		assertEquals(0, ro.getArchiveCount());
	}
}
