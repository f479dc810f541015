package com.fenmevex.api.inter;

import com.fenmevex.api.exception.EncodePacketErrorException;
import com.fenmevex.api.exception.InvalidParameterException;
import com.fenmevex.api.exception.NoAuthorityException;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

public interface IEquation {
	/**
	 * intervalSize is a short, so at most 32767. Catch the specific exceptions before Exception.
	 */
	int ComputeHistory(int timeCount, short intervalSize, Date fromTime, Date toTime, int[] equations, int[] pIndex) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;
}
