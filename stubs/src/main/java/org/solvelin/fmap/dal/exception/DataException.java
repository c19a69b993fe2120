// Stand-in for the data access library.
package org.solvelin.fmap.dal.exception;

public class DataException extends Exception {
}
