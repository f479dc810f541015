package com.fenmevex.model;

/**
 * A calc point kept in FullPoint for the maximum.
 */
public class MaxCalcPoint extends CalcPoint {
}
