package com.fenmevex.model;

/**
 * A calc point kept in FullPoint for the minimum.
 */
public class MinCalcPoint extends CalcPoint {
}
