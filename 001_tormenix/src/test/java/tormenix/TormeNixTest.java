/*
 * Runs TormeNix.main twice after deleting a database file, then reopens the Person store through
 * JPA to check that seeding happened once and that every person shares one birthday.
 */
package tormenix;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.Test;

public class TormeNixTest {

	@Test
	public void seedsAnEmptyDatabaseOnceAndSetsEveryBirthday() {
		new File("db/persons.mv.db").delete();
		TormeNix.main(new String[0]);
		// The second run must add nothing, so 1000 rows are expected below rather than 2000.
		TormeNix.main(new String[0]);

		EntityManagerFactory emf = Persistence.createEntityManagerFactory("$objectdb/db/persons.odb");
		EntityManager em = emf.createEntityManager();
		assertEquals(1000L, em.createQuery("select count(p) from Person p").getSingleResult());
		// Because of distinct, a single result means every row holds the same birthday.
		List<?> birthdays = em.createQuery("select distinct p.birthday from Person p").getResultList();
		assertEquals(1, birthdays.size());
		assertEquals("1981-04-01", new SimpleDateFormat("yyyy-MM-dd").format(birthdays.get(0)));
		em.close();
		emf.close();
	}
}
