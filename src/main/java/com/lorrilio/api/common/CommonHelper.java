/*
 * Declares a package-private class with no fields, methods or constructors.
 */
package com.lorrilio.api.common;

class CommonHelper {
}
