/*
 * Persistence operations on stored messages: insert one, change its status by message id, fetch
 * one by number, and look up the e-PRIOR user of a supplier.
 */
package eu.zalsatro.openeprior.peppolintegration.dao;

import eu.zalsatro.openeprior.peppolintegration.domain.PapMessageVO;

import java.sql.SQLException;

public interface PapMessageDAO {
	public void insertMessage(PapMessageVO message) throws SQLException;
	public void setStatus(String msgId, String status) throws SQLException;
	public PapMessageVO getMessage(int messageId) throws SQLException;
	public String getEPriorUser(String supplierId) throws SQLException;
}
