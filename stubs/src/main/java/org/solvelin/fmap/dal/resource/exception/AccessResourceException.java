// Stand-in for the data access library.
package org.solvelin.fmap.dal.resource.exception;

import org.solvelin.fmap.dal.exception.DataException;

public class AccessResourceException extends DataException {
}
