/*
 * Empty type: it declares no fields and no methods of its own.
 */
package com.solvotec.nccs.bean;

public class MyAccountInfo {
}
