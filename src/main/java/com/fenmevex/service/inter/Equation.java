/*
 * Declares history computation for an id array between a begin and an end Date under a
 * ComputerFlag, returning an Entity of ComputerEntity, plus close(). The throws clause of
 * computeHistory covers parameter, authority, date-parsing, I/O and packet-encoding failures.
 */
package com.fenmevex.service.inter;

import com.fenmevex.api.exception.EncodePacketErrorException;
import com.fenmevex.api.exception.InvalidParameterException;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.enums.ComputerFlag;
import com.fenmevex.model.ComputerEntity;
import com.fenmevex.model.Entity;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

/**
 * 计算公式 服务接口
 */
public interface Equation {

	void close() throws IOException, InterruptedException;

	Entity<ComputerEntity> computeHistory(int[] ids, ComputerFlag flag, Date beginTime, Date endTime)
			throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;
}
