package com.lorrilio.api.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.fenmevex.api.enums.BigJobName;
import com.fenmevex.api.enums.GoldenArchiveState;
import com.fenmevex.api.enums.ProcessName;
import com.fenmevex.api.exception.ArchiveException;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.model.BigJob;
import com.fenmevex.api.model.GoldenArchiveData;
import com.fenmevex.api.model.GoldenArchivePerfData;
import com.fenmevex.api.model.GoldenHeaderPage;
import java.security.InvalidParameterException;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandIn;

class GoldenArchivesImplTest {

	private StandIn standIn;
	private GoldenArchivesImpl ga;

	@BeforeEach
	void start() throws Exception {
		standIn = new StandIn();
		ga = new GoldenArchivesImpl(standIn.sa());
	}

	@AfterEach
	void stop() throws Exception {
		standIn.close();
	}

	/** Waits for the historian process's big job to finish and returns it. */
	private BigJob done() throws Exception {
		BigJob job = ga.QueryBigJob(ProcessName.PROCESS_HISTORIAN);
		for (int i = 0; i < 200 && job.getProgress() < 100; i++) {
			Thread.sleep(10);
			job = ga.QueryBigJob(ProcessName.PROCESS_HISTORIAN);
		}
		return job;
	}

	@Test
	void countListAndIterate() throws Exception {
		assertEquals(0, ga.getArchivesCount());
		for (String f : new String[] { "a.rdf", "b.rdf", "c.rdf" }) {
			ga.createArchive("/arc", f, 1);
		}
		assertEquals(3, ga.getArchivesCount());
		List<GoldenArchiveData> all = ga.getArchives();
		assertEquals("c.rdf", all.get(2).getFile());
		assertEquals(GoldenArchiveState.ARCHIVE_ACTIVED, all.get(0).getState());
		assertEquals(GoldenArchiveState.ARCHIVE_NORMAL, all.get(1).getState());
		GoldenArchiveData a = ga.getFirstArchive();
		StringBuilder seen = new StringBuilder(a.getFile());
		try {
			while (true) {
				a = ga.getNextArchive(a.getPath(), a.getFile());
				seen.append(',').append(a.getFile());
			}
		} catch (ArchiveException end) {
			assertEquals("a.rdf,b.rdf,c.rdf", seen.toString());
		}
	}

	@Test
	void createRangedAppendRemoveAndRefusedInput() throws Exception {
		ga.createRangedArchive(new Date(1000_000L), new Date(2000_000L), "/arc", "r.rdf", 2);
		ga.appendArchive("/old", "f.rdf", GoldenArchiveState.ARCHIVE_FROZEN);
		GoldenHeaderPage r = ga.getArchiveInfo("/arc", "r.rdf", 0);
		assertEquals(1000, r.getBegin());
		assertEquals(2000, r.getEnd());
		assertEquals(GoldenArchiveState.ARCHIVE_FROZEN, ga.getArchives().get(1).getState());
		Exception e = assertThrows(Exception.class, () -> ga.createArchive("/arc", "r.rdf", 1));
		assertEquals("存档文件已存在", e.getMessage());
		ga.removeArchive("/arc", "r.rdf");
		assertEquals(1, ga.getArchivesCount());
		assertEquals("f.rdf", ga.getFirstArchive().getFile());
		// 参数错误在发送前就被拒绝
		assertThrows(InvalidParameterException.class, () -> ga.createArchive(null, "x.rdf", 1));
		assertThrows(InvalidParameterException.class, () -> ga.createRangedArchive(null, null, "/arc", "x.rdf", 0));
		assertThrows(InvalidParameterException.class, () -> ga.appendArchive("/arc", "x.rdf", GoldenArchiveState.ARCHIVE_NONE));
		assertEquals(1, ga.getArchivesCount());
	}

	@Test
	void shiftAndReactiveMoveTheActiveArchive() throws Exception {
		ga.createArchive("/arc", "a.rdf", 1);
		ga.createArchive("/arc", "b.rdf", 1);
		ga.shiftActived();
		assertEquals(GoldenArchiveState.ARCHIVE_NORMAL, ga.getArchives().get(0).getState());
		assertEquals(GoldenArchiveState.ARCHIVE_ACTIVED, ga.getArchives().get(1).getState());
		assertThrows(Exception.class, ga::shiftActived);
		ga.ReactiveArchive("/arc", "a.rdf");
		assertEquals(GoldenArchiveState.ARCHIVE_ACTIVED, ga.getFirstArchive().getState());
	}

	@Test
	void headerPagesAndUpdate() throws Exception {
		ga.createArchive("/arc", "a.rdf", 64);
		ga.createArchive("/arc", "b.rdf", 32);
		ga.UpdateArchive("/arc", "b.rdf", 128, 16, 1, 1);
		GoldenHeaderPage[] pages = ga.getArchivesInfo(new String[] { "/arc", "/arc" }, new String[] { "a.rdf", "b.rdf" });
		assertEquals("a.rdf", pages[0].getFile_name());
		assertEquals(64, pages[0].getRated_capacity());
		assertEquals(2, pages[0].getDb_ver());
		assertTrue(pages[0].getCreate_time() > 0);
		assertEquals(1, pages[0].getIs_main());
		assertEquals(0, pages[0].getAuto_merge());
		assertEquals(128, pages[1].getRated_capacity());
		assertEquals(16, pages[1].getEx_capacity());
		assertEquals(32, pages[1].getCapacity());
		assertEquals(1, pages[1].getAuto_merge());
		assertEquals(1, pages[1].getAuto_arrange());
	}

	@Test
	void maintenanceJobsChangeTheArchive() throws Exception {
		ga.createArchive("/arc", "a.rdf", 1);
		ga.appendArchive("/old", "o.rdf", GoldenArchiveState.ARCHIVE_NORMAL);
		ga.MergeArchive("/arc", "a.rdf");
		assertEquals(BigJobName.BIG_JOB_MERGE, done().getJob());
		ga.ArrangeArchive("/arc", "a.rdf");
		assertEquals(BigJobName.BIG_JOB_ARRANGE, done().getJob());
		ga.ReindexArchive("/arc", "a.rdf");
		assertEquals(BigJobName.BIG_JOB_REINDEX, done().getJob());
		ga.BackupArchive("/arc", "a.rdf", "/bak");
		assertEquals(BigJobName.BIG_JOB_BACKUP, done().getJob());
		GoldenHeaderPage a = ga.getArchiveInfo("/arc", "a.rdf", 0);
		assertEquals(1, a.getMerged());
		assertEquals(1, a.getArranged());
		assertTrue(a.getMerge_time() > 0 && a.getArrange_time() > 0 && a.getReindex_time() > 0 && a.getBackup_time() > 0);
		assertEquals(a.getBackup_time(), ga.getArchiveInfo("/bak", "a.rdf", 0).getBackup_time());
		assertEquals(1, ga.getArchiveInfo("/old", "o.rdf", 0).getDb_ver());
		assertTrue(ga.convertIndex("/old", "o.rdf"));
		assertEquals(BigJobName.BIG_JOB_CONVERT_INDEX, done().getJob());
		assertEquals(2, ga.getArchiveInfo("/old", "o.rdf", 0).getDb_ver());
		assertTrue(ga.moveArchive("a.rdf", "/arc", "/new"));
		assertEquals("/new", ga.getFirstArchive().getPath());
	}

	@Test
	void bigJobQueryCancelStatusAndPerfData() throws Exception {
		ga.createArchive("/arc", "big.rdf", 100000);
		ga.getArchiveInfo("/arc", "big.rdf", 0);
		ga.MergeArchive("/arc", "big.rdf");
		assertThrows(Exception.class, () -> ga.ArrangeArchive("/arc", "big.rdf"));
		BigJob job = ga.QueryBigJob(ProcessName.PROCESS_HISTORIAN);
		assertEquals(BigJobName.BIG_JOB_MERGE, job.getJob());
		assertEquals("big.rdf", job.getFile());
		assertEquals(GoldenArchiveState.ARCHIVE_ACTIVED.getNum(), job.getState());
		assertTrue(job.getProgress() < 100);
		assertEquals(0, job.getEnd_time().getTime());
		assertEquals(1L << ProcessName.PROCESS_HISTORIAN.getNum(), ga.getArchivesStatus());
		assertTrue(ga.cancelBigJob(ProcessName.PROCESS_HISTORIAN));
		job = ga.QueryBigJob(ProcessName.PROCESS_HISTORIAN);
		assertTrue(job.getProgress() < 100 && job.getEnd_time().getTime() > 0);
		assertEquals(0, ga.getArchivesStatus());
		assertEquals(0, ga.getArchiveInfo("/arc", "big.rdf", 0).getMerged());
		assertThrows(Exception.class, () -> ga.cancelBigJob(ProcessName.PROCESS_HISTORIAN));
		assertNull(ga.QueryBigJob(ProcessName.PROCESS_EQUATION).getJob());
		List<GoldenArchivePerfData> perf = ga.getArchivesPerfData(new String[] { "/arc" }, new String[] { "big.rdf" });
		assertEquals(2, perf.get(0).getRead_count());
		assertEquals(1, perf.get(0).getWrite_count());
	}

	@Test
	void readOnlyUserIsRefusedBeforeCreate() throws Exception {
		GoldenArchivesImpl ro = new GoldenArchivesImpl(standIn.ro());
		assertThrows(NoAuthorityException.class, () -> ro.createArchive("/arc", "a.rdf", 1));
		assertEquals(0, ro.getArchivesCount());
	}
}
