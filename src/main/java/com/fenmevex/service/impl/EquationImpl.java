/*
 * Runs history computations for a batch of tag ids through a GoldenEquationImpl built on the given
 * ServerImpl connection. computeHistory passes the ids, a flag and a time range to ComputeHistory,
 * which fills one error code per id. Those codes then become an Entity holding one ComputerEntity
 * per id, the success count and a message for each failed id.
 */
package com.fenmevex.service.impl;

import com.lorrilio.api.impl.GoldenEquationImpl;
import com.fenmevex.api.exception.EncodePacketErrorException;
import com.fenmevex.api.exception.InvalidParameterException;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.inter.IEquation;
import com.fenmevex.enums.ComputerFlag;
import com.fenmevex.model.ComputerEntity;
import com.fenmevex.model.Entity;
import com.fenmevex.service.inter.Equation;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.Date;

/**
 * <b>Description</b>: 计算公式 功能实现类
 *
 */
public class EquationImpl implements Equation {

    private ServerImpl conn;
    private IEquation ge;

    public EquationImpl(ServerImpl conn) throws UnknownHostException, IOException, Exception {
        super();
        this.conn = conn;
        this.ge = new GoldenEquationImpl(this.conn);

    }

    public ServerImpl getConnection() {

        return conn;

    }

    /**
     * Closes the ServerImpl given to the constructor, which is the same connection ge was built
     * on.
     */
    public void close() throws IOException, InterruptedException {

        conn.close();

    }

    public Entity<ComputerEntity> computeHistory(int[] ids, ComputerFlag flag, Date beginTime, Date endTime)
            throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception {

        // A null ids throws here before any call is made. With an empty array, ComputeHistory is
        // still called with count 0, and if it returns, the result has an empty list, sucCount 0
        // and an empty retInfo.
        int count = ids.length;
        int[] errors = new int[count];
        int[] ids_bk = new int[count];
        // Failure messages read ids from this copy, so they show the ids as they stood before
        // ComputeHistory received the array.
        System.arraycopy(ids, 0, ids_bk, 0, count);
        short sflag = (short) flag.getFlag();
        StringBuffer sb = new StringBuffer();
        ge.ComputeHistory(count, sflag, beginTime, endTime, ids, errors);
        Entity<ComputerEntity> entity = new Entity<ComputerEntity>();
        ComputerEntity ce = null;
        int sucCount = 0;
        // Each errors slot lines up with the id at the same index, and any nonzero code counts as
        // a failure. For ids {5, 7} and errors {0, 3}, sucCount is 1 and retInfo holds
        // 标签点id为7操作失败;.
        for (int i = 0; i < errors.length; i++) {
            ce = new ComputerEntity();
            if (errors[i] != 0) sb.append("标签点id为" + ids_bk[i] + "操作失败;");
            else sucCount++;

            // Every id gets an entry, successes included, in the order of ids, and the int error
            // code is narrowed to short.
            ce.setError((short) errors[i]);
            entity.getList().add(ce);
        }
        entity.setSucCount(sucCount);
        entity.setRetInfo(sb);
        return entity;
    }
}
