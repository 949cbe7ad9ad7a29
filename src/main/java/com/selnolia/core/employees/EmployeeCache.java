/*
 * Keeps the employees list as given plus an id-keyed map built once in the constructor. Lookups
 * read only the map, so later changes to the list are not seen by getDeliveryManById.
 */
package com.selnolia.core.employees;

import java.util.HashMap;
import java.util.List;

public class EmployeeCache {

    private List<Employee> employees;
    private HashMap<Integer,Employee> map;

    public EmployeeCache(List<Employee> employees) {
        buildMap(employees);
        setEmployees(employees); // Lista original fica aqui
    }

    private void buildMap(List<Employee> items) {
        this.map = new HashMap<Integer,Employee>();
        for (Employee user : items) {
            // If two employees share an id, the later one in list order wins.
            this.map.put(user.getId(), user);
        }
    }

    public Employee getDeliveryManById(Integer id) {
        // Checks for null first; an unknown id also yields null.
        return id == null ? null : this.map.get(id);
    }

    public List<Employee> getEmployees() {
        return employees;
    }

    public void setEmployees(List<Employee> employees) {
        this.employees = employees;
    }
}
