/*
 * Subclass of GoldenErrorParse that adds no members of its own.
 */
package com.fenmevex.model;

import com.lorrilio.api.common.GoldenErrorParse;

public class ErrorParse extends GoldenErrorParse {

}
