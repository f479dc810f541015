/*
 * Copies point and job data field by field between the com.fenmevex.model classes and their api
 * counterparts. Base, scan and calc points convert in both directions, and big jobs convert one
 * way. Plain values are passed through unchanged. The enum-valued type, process and job fields are
 * translated by reading the numeric code of one enum and passing it to parse on the other. The
 * base-point pair carries most of the attributes, while scan and calc points carry five fields
 * each.
 */
package com.fenmevex.until;

import com.fenmevex.api.enums.RTDBClass;
import com.fenmevex.api.enums.RtdbType;
import com.fenmevex.api.model.BigJob;
import com.fenmevex.api.model.RtdbBasePoint;
import com.fenmevex.api.model.RtdbCalcPoint;
import com.fenmevex.api.model.RtdbScanPoint;
import com.fenmevex.enums.ArchiveState;
import com.fenmevex.enums.RtdbBigJobName;
import com.fenmevex.enums.RtdbProcessName;
import com.fenmevex.enums.ValueType;
import com.fenmevex.model.BasePoint;
import com.fenmevex.model.CalcPoint;
import com.fenmevex.model.RtdbBigJob;
import com.fenmevex.model.ScanPoint;

/**
 * Maps point and job objects between com.fenmevex.model and com.fenmevex.api.model. Every method returns
 * null for null input instead of throwing.
 */
public class RTDBConvert {

    /**
     * bp.getType() must be non-null because its numeric code is read. The resulting RtdbType is
     * whatever RtdbType.parse returns for that code.
     */
    public static RtdbBasePoint convertToRtBasePoint(BasePoint bp){
        if(bp==null)
            return null;
        RtdbBasePoint tBP = new RtdbBasePoint();
        tBP.setTag(bp.getTag());
        tBP.setId(bp.getId());
        int typeNum=bp.getType().getNum();	//原api值
        RTDBClass classof=bp.getClassof();	//原api值
        tBP.setType(RtdbType.parse(typeNum));
        // Unlike the type, classof is handed over as the same RTDBClass value with no translation.
        tBP.setTable(bp.getTable());
        tBP.setDesc(bp.getDesc());
        tBP.setUnit(bp.getUnit());
        tBP.setArchive(bp.getArchive());
        tBP.setDigits(bp.getDigits());
        tBP.setShutdown(bp.getShutdown());
        tBP.setLowlimit(bp.getLowlimit());
        tBP.setHighlimit(bp.getHighlimit());
        tBP.setStep(bp.getStep());
        tBP.setTypical(bp.getTypical());
        tBP.setCompress(bp.getCompress());
        tBP.setCompdev(bp.getCompdev());
        tBP.setCompdevpercent(bp.getCompdevpercent());
        tBP.setComptimemax(bp.getComptimemax());
        tBP.setComptimemin(bp.getComptimemin());
        tBP.setExcdev(bp.getExcdev());
        tBP.setExcdevpercent(bp.getExcdevpercent());
        tBP.setExctimemax(bp.getExctimemax());
        tBP.setExctimemin(bp.getExctimemin());
        tBP.setClassof(classof);
        tBP.setChangedate(bp.getChangedate());
        tBP.setChanger(bp.getChanger());
        tBP.setCreatedate(bp.getCreatedate());
        tBP.setCreator(bp.getCreator());
        tBP.setMirror(bp.getMirror());
        tBP.setMicrosecond(bp.getMicrosecond());
        tBP.setScanindex(bp.getScanindex());
        tBP.setCalcindex(bp.getCalcindex());
        tBP.setAlarmindex(bp.getAlarmindex());
        tBP.setTable_dot_tag(bp.getTable_dot_tag());
        tBP.setPadding(bp.getPadding());
        return tBP;
    }
    /**
     * Inverse of convertToRtBasePoint. tbp.getType() must be non-null, and the type goes back
     * through ValueType.parse by its numeric code.
     */
    public static BasePoint convertToBasePoint(RtdbBasePoint tbp){
        if(tbp==null)
            return null;
        BasePoint bp = new BasePoint();
        bp.setTag(tbp.getTag());
        bp.setId(tbp.getId());
        bp.setType(ValueType.parse(tbp.getType().getNum()));
        bp.setTable(tbp.getTable());
        bp.setDesc(tbp.getDesc());
        bp.setUnit(tbp.getUnit());
        bp.setArchive(tbp.getArchive());
        bp.setDigits(tbp.getDigits());
        bp.setShutdown(tbp.getShutdown());
        bp.setLowlimit(tbp.getLowlimit());
        bp.setHighlimit(tbp.getHighlimit());
        bp.setStep(tbp.getStep());
        bp.setTypical(tbp.getTypical());
        bp.setCompress(tbp.getCompress());
        bp.setCompdev(tbp.getCompdev());
        bp.setCompdevpercent(tbp.getCompdevpercent());
        bp.setComptimemax(tbp.getComptimemax());
        bp.setComptimemin(tbp.getComptimemin());
        bp.setExcdev(tbp.getExcdev());
        bp.setExcdevpercent(tbp.getExcdevpercent());
        bp.setExctimemax(tbp.getExctimemax());
        bp.setExctimemin(tbp.getExctimemin());
        // classof needs no translation in this direction either.
        bp.setClassof(tbp.getClassof());
        bp.setChangedate(tbp.getChangedate());
        bp.setChanger(tbp.getChanger());
        bp.setCreatedate(tbp.getCreatedate());
        bp.setCreator(tbp.getCreator());
        bp.setMirror(tbp.getMirror());
        bp.setMicrosecond(tbp.getMicrosecond());
        bp.setScanindex(tbp.getScanindex());
        bp.setCalcindex(tbp.getCalcindex());
        bp.setAlarmindex(tbp.getAlarmindex());
        bp.setTable_dot_tag(tbp.getTable_dot_tag());
        bp.setPadding(tbp.getPadding());
        bp.setClassof(tbp.getClassof());
        return bp;
    }
    /**
     * Copies id, source, scan, instrument and location; none of them needs an enum translation.
     */
    public static RtdbScanPoint convertToRtScanPoint(ScanPoint scanPoint){
        if(scanPoint==null)
            return null;

        RtdbScanPoint rtScan= new RtdbScanPoint();

        rtScan.setId(scanPoint.getId());
        rtScan.setSource(scanPoint.getSource());
        rtScan.setScan(scanPoint.getScan());
        rtScan.setInstrument(scanPoint.getInstrument());
        rtScan.setLocation(scanPoint.getLocation());
        return rtScan;

    }
    /**
     * Reverse of convertToRtScanPoint over the same five fields.
     */
    public static ScanPoint convertToScanPoint(RtdbScanPoint rtScanPoint){
        if(rtScanPoint==null)
            return null;
        ScanPoint scan= new ScanPoint();

        scan.setId(rtScanPoint.getId());
        scan.setSource(rtScanPoint.getSource());
        scan.setScan(rtScanPoint.getScan());
        scan.setInstrument(rtScanPoint.getInstrument());
        scan.setLocation(rtScanPoint.getLocation());
        return scan;
    }
    /**
     * Copies id, equation, period, timecopy and trigger as they are.
     */
    public static RtdbCalcPoint convertToRtdbCalcPoint(CalcPoint calPoint){
        if(calPoint==null)
            return null;
        RtdbCalcPoint tcp = new RtdbCalcPoint();
        tcp.setId(calPoint.getId());
        tcp.setEquation(calPoint.getEquation());
        tcp.setPeriod(calPoint.getPeriod());
        tcp.setTimecopy(calPoint.getTimecopy());
        tcp.setTrigger(calPoint.getTrigger());
        return tcp;
    }
    /**
     * Reverse of convertToRtdbCalcPoint over the same five fields.
     */
    public static CalcPoint convertToCalcPoint(RtdbCalcPoint tCalPoint){
        if(tCalPoint==null)
            return null;
        CalcPoint calc = new CalcPoint();
        calc.setId(tCalPoint.getId());
        calc.setEquation(tCalPoint.getEquation());
        calc.setPeriod(tCalPoint.getPeriod());
        calc.setTimecopy(tCalPoint.getTimecopy());
        calc.setTrigger(tCalPoint.getTrigger());
        return calc;
    }

    /**
     * Only the api-to-model direction exists for big jobs.
     */
    public static RtdbBigJob convertToRtdbBigJob(BigJob bigJob){
        if(bigJob==null)
            return null;
        // Also returns null when the job name is missing, because its numeric code is needed for
        // RtdbBigJobName.parse below.
        if(bigJob.getJob()==null)
            return null;
        RtdbBigJob tbg = new RtdbBigJob();
        // The process must be non-null for the same reason: its numeric code is read before
        // parsing.
        tbg.setProcess(RtdbProcessName.parse(bigJob.getProcess().getNum()));
        tbg.setPath(bigJob.getPath());
        tbg.setFile(bigJob.getFile());
        tbg.setJob(RtdbBigJobName.parse(bigJob.getJob().getNum()));
        // The state goes to ArchiveState.parse exactly as getState returns it, not through a
        // getNum code as process and job do.
        tbg.setState(ArchiveState.parse(bigJob.getState()));
        tbg.setEnd_time(bigJob.getEnd_time());
        tbg.setProgress(bigJob.getProgress());
        return tbg;
    }



}
