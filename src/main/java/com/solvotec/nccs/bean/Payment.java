/*
 * Holds a list of Product entries, created empty so it is non-null until reassigned.
 */
package com.solvotec.nccs.bean;

import java.util.ArrayList;
import java.util.List;

public class Payment {
	public List<Product> productList=new ArrayList<Product>();
}
