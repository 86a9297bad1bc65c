// Stand-in for the framework's marker interface of services created by Framework.service(name).
package com.qualator.framework.service;

public interface ILocalService {
}
