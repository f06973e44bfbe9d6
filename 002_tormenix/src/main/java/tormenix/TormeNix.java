/*
 * Opens a JPA database file, seeds it with 10000 Person records dated now if it is empty, then in
 * three separate transactions sets every person's birthday to each of three fixed dates in turn,
 * printing each date. The default timezone is pinned first, so every Calendar and Date built
 * afterwards uses it.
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
    @Entity
    public static class Person {
        
        private static final long serialVersionUID = 1L;
        
        /**
         * The id is filled with a random UUID when the object is constructed, so each new Person
         * already has its key before persist.
         */
        @Id
        private String id = UUID.randomUUID().toString();

        /**
         * DATE storage keeps only the calendar day, so the time of day carried by the Date is
         * dropped in the database.
         */
        @Temporal(TemporalType.DATE)
        @Index
        private Date birthday;

        public Person() {
        }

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
            return "Person : { id:" + this.id + ", birthday:" + birthday.toString() + " }";
        }
    }
    
    public static void main(String[] args) {

        // Pin the default timezone:
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        //Retrieve an entity manager from JPA
        EntityManagerFactory entityManagerFactory = Persistence.createEntityManagerFactory("$objectdb/db/persons.odb");
        EntityManager entityManager = entityManagerFactory.createEntityManager();

        //Register all entities
        entityManager.getMetamodel().entity(Person.class);

        Query savedPersonsCountQuery = entityManager.createQuery("select count(p.id) from Person p");
        // The count query returns a Long, which the cast unboxes to long.
        long personsCount = (long) savedPersonsCountQuery.getSingleResult();

        // Seeding happens only on an empty store, so later runs reuse the existing rows.
        if (personsCount == 0) {
            entityManager.getTransaction().begin();
            for (int i = 0; i < 10000; i++) {
                Person p = new Person();
                p.setBirthday(new Date());
                entityManager.persist(p);
            }
            entityManager.getTransaction().commit();
        }

        Calendar cal = Calendar.getInstance();
        
        System.out.println(cal.getTimeZone().toString());
        // Debug dates list: 
        List<Date> dates = new ArrayList<>();
        
        // Calendar months are zero-based, so these set 1 March 1980, 31 March 1981 and 1 April
        // 1981, each keeping the current time of day.
        cal.set(1980, 2, 1);
        dates.add(cal.getTime());
        cal.set(1981, 2, 31);
        dates.add(cal.getTime());
        cal.set(1981, 3, 1);
        dates.add(cal.getTime());
        
        for (Date date : dates) {
            System.out.println("Set new birthday:" + date.toString());
            try {
                // Loaded persons are managed, so their changed birthdays are written at commit
                // without calling persist.
                entityManager.getTransaction().begin();
                TypedQuery<Person> query = entityManager.createQuery("select p from Person p", Person.class);
                List<Person> persons = query.getResultList();

                for (Person person : persons) {
                    person.setBirthday(date);
                }
                entityManager.getTransaction().commit();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The entity manager is closed before the factory that created it.
        entityManager.close();
        entityManagerFactory.close();
    }
}
