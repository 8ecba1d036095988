/*
 * Declares an empty class with no fields or methods.
 */
package com.zalveren.miaopai.common.utils;

public class RoomCode {
}
