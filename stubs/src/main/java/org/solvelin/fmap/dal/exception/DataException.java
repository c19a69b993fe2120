// Stand-in for the data access library's checked exception.
package org.solvelin.fmap.dal.exception;

public class DataException extends Exception {
}
