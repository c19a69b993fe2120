// Stand-in for the data access library's failure to open a resource.
package org.solvelin.fmap.dal.resource.exception;

import org.solvelin.fmap.dal.exception.DataException;

public class AccessResourceException extends DataException {
}
