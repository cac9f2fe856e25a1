/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.solvotec.nccs.events;

public class CancelRunnable {
}
