/*
 * JDBC access to the message and supplier tables over an injected DataSource. Each method takes a
 * connection, runs one prepared statement and closes the connection in a finally block, so a
 * failing statement still releases it. SQL errors propagate unchanged to the caller.
 */
package eu.zalsatro.openeprior.peppolintegration.dao;

import eu.zalsatro.openeprior.peppolintegration.domain.PapMessageVO;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

public class PapMessageDAOImpl implements PapMessageDAO {
	
	/**
	 * Must be set, normally through setDataSource, before any method runs; the integration bean
	 * sets it right after constructing each DAO.
	 */
	public DataSource dataSource;
	
	public static final String sqlInsertMessage = "INSERT INTO PAP_TB_MESSAGE (MSG_ID, MSG_CRE_DT, MSG_DOCIDSCHEME, MSG_DOCIDVALUE, MSG_PROCESSSCHEME, MSG_PROCESSVALUE, MSG_SENDERIDSCHEME, MSG_SENDERIDVALUE, MSG_RECIPIENTIDSCHEME, MSG_RECIPIENTIDVALUE, MSG_DOCCONTENT, MSG_DIRECTION, MSG_STATUS) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
	public static final String sqlUpdateFlag = "UPDATE PAP_TB_MESSAGE SET MSG_STATUS=? WHERE MSG_ID=?";
	public static final String sqlSelectEPriorSupplier = "SELECT SUP_EPRIOR_USER FROM PAP_TB_SUPPLIER WHERE SUP_GLN_CODE=?";
	
	public PapMessageVO getMessage (int messageId) {
		PapMessageVO msg = new PapMessageVO();
		
		return msg;
	}
	
	public void insertMessage (PapMessageVO message) throws SQLException {
		Connection conn = dataSource.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(sqlInsertMessage);
			ps.setString(1, message.getMsgId());
			// The creation date's milliseconds are wrapped in a java.sql.Date; a null creation
			// date throws NullPointerException before anything is executed.
			ps.setDate(2, new Date(message.getCreationDate().getTime()));
			ps.setString(3, message.getDocumentIdScheme());
			ps.setString(4, message.getDocumentIdValue());
			ps.setString(5, message.getProcessScheme());
			ps.setString(6, message.getProcessValue());
			ps.setString(7, message.getSenderIdScheme());
			ps.setString(8, message.getSenderIdValue());
			ps.setString(9, message.getRecipientIdScheme());
			ps.setString(10, message.getRecipientIdValue());
			ps.setBlob(11, message.getDocContent());
			ps.setString(12, message.getDirection());
			ps.setString(13, message.getStatus());
		
			ps.execute();
		} finally {
			conn.close();
		}
	}
	
	/**
	 * The update's row count is not checked, so an unknown message id changes nothing and raises
	 * no error.
	 */
	public void setStatus (String msgId, String status) throws SQLException {
		Connection conn = dataSource.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(sqlUpdateFlag);
			ps.setString(1, status);
			ps.setString(2, msgId);
			ps.execute();
		} finally {
			conn.close();
		}
	}

	public String getEPriorUser(String supplierId) throws SQLException {
		String result = null;
		
		Connection conn = dataSource.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(sqlSelectEPriorSupplier);
			ps.setString(1, supplierId);
			// Only the first matching row is read; if several suppliers share a GLN code, the
			// others are ignored.
			ResultSet rs = ps.executeQuery();
			// an unknown supplier yields null
			if (rs.next()) {
				result = rs.getString(1);
			}
		} finally {
			conn.close();
		}
		
		return result;
	}
	
	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
}
