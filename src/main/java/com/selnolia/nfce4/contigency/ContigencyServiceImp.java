/*
 * Stores and queries contingency NFCe records through a persistence session, covering a two-stage
 * lifecycle. save creates or edits a record in one transaction. listPending picks records not yet
 * solved, and listPendingOrigin picks records solved but whose original note is not yet handled;
 * both look back three days. solved and solvedOrigin set those two flags with JPQL updates. solved
 * also resets the Order rows linked to the contingency record.
 */
package com.selnolia.nfce4.contigency;

import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.exception.persistence.RollbackException;
import com.selnolia.core.utils.persistence.PersistenceSession;
import com.selnolia.core.utils.persistence.SQLQuery;
import com.selnolia.core.utils.persistence.Type;
import com.selnolia.persistence.PdvService;

import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

public class ContigencyServiceImp extends PdvService<ContingencyNFCe, Integer> implements ContigencyService {
	
	private Logger log = Logger.getLogger(this.getClass());
	
	public ContigencyServiceImp(PersistenceSession session) {
		super(ContingencyNFCe.class, session);
	}
	
	@Override
	public ContingencyNFCe save(ContingencyNFCe contigency) throws ServiceException {
		log.info("save: " + contigency);
		try{
	    	// open a transaction
	        PersistenceSession session = getSession();
	    	session.begin();
	    	
	    	// An id of 0 marks a record never persisted, so it is created; any other id is edited.
	    	// The flush inside the try makes write errors surface before commit, where they are
	    	// caught.
	    	if(contigency.getId() == 0){
	    		session.create(contigency);
	    		session.flush();
	    	}else{
	    		session.edit(contigency);
	    		session.flush();
	    	}
	    	session.commit();
		}catch(Exception e){
			// On any failure the exception is passed to rollback, and if that returns, the caller
			// gets null instead of the entity.
			rollback(e);
			return null;
		}		
		return contigency;
	}
	
	@Override
	public List<ContingencyNFCe> listPending() {
		log.info("listPending");
		// Despite its name, :endDate is a lower bound: only rows created after it are returned.
		StringBuilder sql = new StringBuilder("SELECT o FROM ContingencyNFCe o WHERE o.solved = 0 AND o.createdAt > :endDate ");
		SQLQuery query = getSession().createQuery(Type.JPQL);
		// For example, a run at noon yields a cutoff of noon three calendar days earlier, so older
		// records are never retried.
		Calendar calInitialDate = Calendar.getInstance();
		calInitialDate.add(Calendar.DAY_OF_MONTH, - 3); // so vai resolver as que tiverem no maximo de 3 dias
		query.putParameter("endDate", calInitialDate.getTime());
		query.setQuery(removeAndWhereInQuery(sql));
		return query.getResultList();
	}
	
	@Override
	public void solved(ContingencyNFCe contigency) throws ServiceException {
    	PersistenceSession session = getSession();
    	try{
    		// The contingency flag and the order reset run in one transaction, so they commit or
    		// roll back together.
    		session.begin();
    		
    		SQLQuery query = session.createQuery( Type.JPQL);
    		query.setQuery("UPDATE ContingencyNFCe o SET o.solved = 1 WHERE o.id = :id");
    		query.putParameter("id", contigency.getId());
    		query.execute();
    		
    		query = getSession().createQuery( Type.JPQL);
    		// Every Order whose invoiceContigencyId matches gets syncDate cleared and
    		// invoiceStatus set to 1.
    		query.setQuery("UPDATE Order o SET o.syncDate = :syncDate,  o.invoiceStatus = 1 WHERE o.invoiceContigencyId = :id");
    		query.putParameter("id", contigency.getId());
    		query.putParameter("syncDate", null);
    		query.execute();
    		
    		session.commit();
		} catch (Exception e) {
			log.error(e);
			// If the rollback itself fails, the thrown ServiceException wraps the rollback error,
			// and the first error is only logged.
			try {
				session.rollback();
			} catch (RollbackException e1) {
				log.error(e1);
				throw new ServiceException("Não foi possivel gravar o status de contigencia resolvido", e1);
			}
			throw new ServiceException("Não foi possivel gravar o status de contigencia resolvido", e);
		}
	}	
	
	// a nota orignal caso tenha sido resolvida como contingencia
	
	@Override
	public void solvedOrigin(ContingencyNFCe contigency) throws ServiceException {
    	// Only originSolved is set here. The record already has solved = 1 from the earlier stage.
    	PersistenceSession session = getSession();
    	try{
    		session.begin();
    		SQLQuery query = session.createQuery( Type.JPQL);
    		query.setQuery("UPDATE ContingencyNFCe o SET o.originSolved = 1 WHERE o.id = :id");
    		query.putParameter("id", contigency.getId());
    		query.execute();
    		session.commit();
		} catch (Exception e) {
			log.error(e);
			try {
				session.rollback();
			} catch (RollbackException e1) {
				log.error(e1);
				throw new ServiceException("Não foi possivel gravar o status de contigencia da nfceid original como resolvido", e1);
			}
			throw new ServiceException("Não foi possivel gravar o status de contigencia da nfceid original como resolvido", e);
		}
	}
	
	@Override
	public List<ContingencyNFCe> listPendingOrigin() {
		log.info("listPendingOrign");
		// solved = 1 with originSolved = 0 selects records whose contingency note is settled while
		// its original key still needs cancelling or voiding, within the same three-day window as
		// listPending.
		StringBuilder sql = new StringBuilder("SELECT o FROM ContingencyNFCe o WHERE o.solved = 1 AND o.originSolved = 0 AND o.createdAt > :endDate ");
		SQLQuery query = getSession().createQuery(Type.JPQL);
		Calendar calInitialDate = Calendar.getInstance();
		calInitialDate.add(Calendar.DAY_OF_MONTH, - 3); // so vai resolver as que tiverem no maximo de 3 dias
		query.putParameter("endDate", calInitialDate.getTime());
		query.setQuery(removeAndWhereInQuery(sql));
		return query.getResultList();
	}
}
