/*
 * Fills a JPA database with 1000 Person rows when it is empty, then overwrites every stored
 * birthday with each of three fixed dates in turn. The default time zone is set first, so the
 * Calendar made later uses it to turn year, month and day into a Date. Each date update runs in
 * its own transaction, and a failure there is printed before the loop moves on to the next date.
 */
package tormenix;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import javax.jdo.annotations.Index;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Id;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.TypedQuery;

public class TormeNix {

	public static void main(String args[]) {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow")); // Time zone in which the JVM is running
		EntityManagerFactory emf = Persistence.createEntityManagerFactory("$objectdb/db/persons.odb");
		EntityManager em = emf.createEntityManager();
		em.getMetamodel().entity(Person.class);

		Query countQuery = em.createQuery("select count(p.id) from Person p");
		long personsCount = (long) countQuery.getSingleResult();
		// Seeding happens only while the store holds no Person; later runs keep the existing rows.
		if (personsCount == 0) {
		    em.getTransaction().begin();
			
	    	for (int i = 0;  i < 1000; i++) {
		    	Person p = new Person();
		    	p.setBirthday(new Date());
		    	em.persist(p);	
		    }
			em.getTransaction().commit();
		}

		Calendar cal = Calendar.getInstance();
		System.out.println(cal.getTimeZone().toString());
		List<Date> dates = new ArrayList<Date>();
		// Months are zero-based: 2 is March, 3 is April
		cal.set(1980, 2, 1);
		dates.add(cal.getTime());
		cal.set(1981, 2, 31);
		dates.add(cal.getTime());
		cal.set(1981, 3, 1);
		dates.add(cal.getTime());
		
		for (Date d : dates) {
			System.out.println("Set new birthday:" + d.toString());
			try {
				em.getTransaction().begin();
				// Every Person is reloaded as a managed entity, so the setter changes are written
				// at commit without persist or merge.
				TypedQuery<Person> q = em.createQuery("select p from Person p", Person.class);
		    	List<Person> persons = q.getResultList();
				for (Person p : persons) {
			    	p.setBirthday(d);
				} 
				em.getTransaction().commit();
			}  catch (Exception e) {
				e.printStackTrace();
			}
		}

		em.close();
		emf.close();
	}
	
	@Entity
	public static class Person {
		private static final long serialVersionUID = 1L;
		@Id
		private String id = UUID.randomUUID().toString();
		/**
		 * DATE mapping stores only the calendar day of birthday, and the index covers that column.
		 */
		@Index @Temporal(TemporalType.DATE)
		private Date birthday;
	
		public String getId() {
			return id;
		}	
		public Date getBirthday() {
			return birthday;
		}
	
		public void setBirthday(Date birthday) {
			this.birthday = birthday;
		}
		
		@Override
		public String toString() {
			return "Person : { id:" + id +  ", birthday:" + birthday.toString() + " }";
		}
	
	}

}
